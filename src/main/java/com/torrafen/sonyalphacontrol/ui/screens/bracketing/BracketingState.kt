/*
 * Immutable bracketing settings and progress, defaulting to an idle run with no exposures yet.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing

/**
 * The default range text and six stops fit seven shots one EV apart: (7 − 1) × 1 = 6.
 */
data class BracketingState(
    val numberOfExposures: Int = 7,
    val evStep: Float = 1.0f,
    val baseShutterSpeed: String = "1/125",
    val baseAperture: String = "f/5.6",
    val baseIso: String = "400",
    val status: BracketingStatus = BracketingStatus.IDLE,
    val currentShot: Int = 0,
    val exposures: List<BracketExposure> = emptyList(),
    val evRange: String = "-3.0 to +3.0 EV",
    val dynamicRangeStops: Float = 6.0f,
)
