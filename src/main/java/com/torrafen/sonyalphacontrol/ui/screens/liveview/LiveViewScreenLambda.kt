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
    onNavigateToFocusStack: () -> Unit,
    onNavigateToTimelapse: () -> Unit,
    onNavigateToLensHud: () -> Unit,
    onNavigateToBracketing: () -> Unit,
    onNavigateToFocalBracket: () -> Unit,
    onNavigateToMacro: () -> Unit,
    onNavigateToDollyZoom: () -> Unit,
    onNavigateToAstro: () -> Unit,
    onNavigateToMonitor: () -> Unit,
    onNavigateToTransfer: () -> Unit,
    onNavigateToScripting: () -> Unit,
    viewModel: LiveViewViewModel,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    flags: Int
) {
    val content: @Composable () -> Unit = {
        LiveViewScreen(
            onNavigateToFocusStack, onNavigateToTimelapse, onNavigateToLensHud, onNavigateToBracketing,
            onNavigateToFocalBracket, onNavigateToMacro, onNavigateToDollyZoom, onNavigateToAstro,
            onNavigateToMonitor, onNavigateToTransfer, onNavigateToScripting, viewModel,
        )
    }
    (content as (Composer, Int) -> Unit)(composer, changed or 1)
}
