/*
 * Step size choices, each pairing a short label with a multiplier.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack

enum class StepSize(val label: String, val multiplier: Float) {
    SMALL("S", 0.5f),
    MEDIUM("M", 1.0f),
    LARGE("L", 2.0f)
}
