package com.torrafen.sonyalphacontrol.ui.components

import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile

/**
 * One quick-access focal length of [FocalPresetsBar]. Aperture and sweet spot default to the
 * SEL24240 profile's values at [focalMm].
 */
data class FocalPreset(
    val focalMm: Int,
    val label: String,
    val maxAperture: Float = Sel24240Profile.maxAperture(focalMm),
    val inSweetSpot: Boolean = Sel24240Profile.isInSweetSpot(focalMm),
)
