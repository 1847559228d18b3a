/*
 * Immutable snapshot of a focus-stacking session: lens and exposure values, step plan, focus and
 * depth-of-field limits in metres, run status, progress and captured shot bytes.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack

/**
 * As a data class it is changed through copy(). Equality on shots compares the ByteArray
 * references, not their bytes.
 */
data class FocusStackState(
    val focalLength: Int = 85,
    val aperture: Float = 5.6f,
    val lensModel: String = "SEL24240",

    val numberOfSteps: Int = 12,
    val recommendedSteps: Int = 12,
    val stepSize: StepSize = StepSize.MEDIUM,
    val delaySeconds: Float = 2.0f,
    val stabilizationWait: Boolean = true,

    val focusRangeNearM: Float = 0.85f,
    val focusRangeFarM: Float = 1.25f,
    val dofNearM: Float = 0.85f,
    val dofFarM: Float = 1.25f,
    val depthOfFieldCm: Float = 3.2f,

    val status: StackingStatus = StackingStatus.IDLE,
    val currentStep: Int = 0,
    val shots: List<ByteArray> = emptyList(),
    val infoMessage: String = "",
)
