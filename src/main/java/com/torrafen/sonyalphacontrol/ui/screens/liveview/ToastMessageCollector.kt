/*
 * Collects string messages from a flow and shows each one as a short Toast using the held context.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class ToastMessageCollector(
    private val context: Context
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }

}
