/*
 * Captures eleven navigation callbacks, the view model and three integers, then serves as a
 * (Composer, Int) function that forwards them to liveViewScreenLambda along with the composer and
 * flags it receives.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview

import androidx.compose.runtime.Composer

class LiveViewScreenLambda12(
    val onNavigateToFocusStack: () -> Unit,
    val onNavigateToTimelapse: () -> Unit,
    val onNavigateToLensHud: () -> Unit,
    val onNavigateToBracketing: () -> Unit,
    val onNavigateToFocalBracket: () -> Unit,
    val onNavigateToMacro: () -> Unit,
    val onNavigateToDollyZoom: () -> Unit,
    val onNavigateToAstro: () -> Unit,
    val onNavigateToMonitor: () -> Unit,
    val onNavigateToTransfer: () -> Unit,
    val onNavigateToScripting: () -> Unit,
    val viewModel: LiveViewViewModel,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Arguments go in declaration order, with changed, changed1 and defaults placed before
     * composer and flags, so this order must match liveViewScreenLambda's parameter list.
     */
    override fun invoke(
        composer: Composer,
        flags: Int
    ) = liveViewScreenLambda(
        onNavigateToFocusStack,
        onNavigateToTimelapse,
        onNavigateToLensHud,
        onNavigateToBracketing,
        onNavigateToFocalBracket,
        onNavigateToMacro,
        onNavigateToDollyZoom,
        onNavigateToAstro,
        onNavigateToMonitor,
        onNavigateToTransfer,
        onNavigateToScripting,
        viewModel,
        changed,
        changed1,
        defaults,
        composer,
        flags
    )
}
