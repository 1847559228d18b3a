package com.torrafen.sonyalphacontrol.ui.components

/**
 * What [ApertureCompensationPanel] shows: the widest aperture at [focalLength], the light lost
 * against f/3.5 at 24mm (in EV, positive) and the ISO that makes up for it.
 */
data class ApertureCompensationState(
    val enabled: Boolean,
    val focalLength: Int,
    val currentMaxAperture: Float,
    val evLossFromWide: Float,
    val suggestedIso: Int,
    val suggestedIsoAdjust: String,
)
