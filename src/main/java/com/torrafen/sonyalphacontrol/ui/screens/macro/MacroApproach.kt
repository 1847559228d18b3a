package com.torrafen.sonyalphacontrol.ui.screens.macro

/**
 * Private to this file, so nothing outside it can construct or read it.
 */
private data class MacroApproach(
    val focalMm: Int,
    val minDistM: Float,       // minimum distance in metres
    val aperture: Float,
    val magnification: Float,
    val dofCm: Float,
    val stackSteps: Int,
)
