package com.torrafen.sonyalphacontrol.ui.screens.liveview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Repeats one LiveViewScreen call on [composer] with the arguments LiveViewScreenLambda12 holds.
 * Every argument is passed again, so the masks of the first call are not needed; the call gets
 * [changed] with bit 0 set, which forces it to run rather than be skipped. [flags] is not used.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
internal fun liveViewScreenLambda(
    callback0: () -> Unit,
    callback1: () -> Unit,
    callback2: () -> Unit,
    callback3: () -> Unit,
    callback4: () -> Unit,
    callback5: () -> Unit,
    callback6: () -> Unit,
    callback7: () -> Unit,
    callback8: () -> Unit,
    callback9: () -> Unit,
    callback10: () -> Unit,
    viewModel: LiveViewViewModel,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    flags: Int
) {
    val content: @Composable () -> Unit = {
        LiveViewScreen(
            callback0, callback1, callback2, callback3, callback4, callback5,
            callback6, callback7, callback8, callback9, callback10, viewModel,
        )
    }
    (content as (Composer, Int) -> Unit)(composer, changed or 1)
}
