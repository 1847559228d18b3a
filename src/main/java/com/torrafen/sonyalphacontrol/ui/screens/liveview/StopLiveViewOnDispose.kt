/*
 * Serves as a disposable effect result whose disposal stops live view on the held view model.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview

import androidx.compose.runtime.DisposableEffectResult

class StopLiveViewOnDispose(
    private val viewModel: LiveViewViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopLiveView()
    }

}
