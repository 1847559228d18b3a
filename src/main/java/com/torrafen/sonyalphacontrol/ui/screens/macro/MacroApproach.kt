package com.torrafen.sonyalphacontrol.ui.screens.macro

/**
 * One pseudo-macro row: the lens at [focalMm] focused at its minimum distance.
 */
data class MacroApproach(
    val focalMm: Int,
    val minDistM: Float,       // minimum distance in metres
    val aperture: Float,
    val magnification: Float,
    val dofCm: Float,
    val stackSteps: Int,
)
