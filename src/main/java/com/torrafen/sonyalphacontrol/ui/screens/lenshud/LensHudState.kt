/*
 * Holds one immutable snapshot of the lens HUD: the three inputs, the values derived from them,
 * and the selected tab. Changes are made with copy inside the view model's update calls. The
 * derived defaults are replaced as soon as the view model's init recalculates them.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud

import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile

/**
 * dofFarM and dofRangeM hold 9999 for an infinite limit.
 */
data class LensHudState(
    val focalLength:     Int   = 135,
    val aperture:        Float = 5.6f,
    val maxAperture:     Float = 5.6f,
    val focusDistanceM:  Float = 5f,

    val dofNearM:        Float = 4.2f,
    val dofFarM:         Float = 5.8f,
    val dofRangeM:       Float = 1.6f,
    val hyperfocalM:     Float = 43.5f,

    val evLoss:          Float = -1.3f,
    val suggestedIso:    Int   = 320,
    val opticalQuality:  Sel24240Profile.OpticalQuality = Sel24240Profile.OpticalQuality.GOOD,
    val isInSweetSpot:   Boolean = false,
    val distortionPercent: Float = 0.5f,
    val distortionType:  String  = "Pincushion",

    val minSafeShutter:  String  = "1/8s",
    val stabLevel:       Float   = 0.6f,

    val fovHorizontal:   Float   = 18.2f,
    val fovVertical:     Float   = 12.2f,
    val magnification:   Float   = 0.08f,
    val focalNormalized: Float   = 0.56f,

    val activeTab:       HudTab  = HudTab.STAB
)
