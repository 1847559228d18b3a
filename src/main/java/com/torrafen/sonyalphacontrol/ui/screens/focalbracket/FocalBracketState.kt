/*
 * Default state for focal bracketing: seven enabled focal lengths, idle, with currentStep -1
 * meaning no step.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focalbracket

data class FocalBracketState(
    val steps: List<FocalBracketStep> = listOf(24, 35, 50, 70, 100, 150, 240)
        .map { FocalBracketStep(it, enabled = true) },
    val isRunning: Boolean = false,
    val currentStep: Int = -1
)
