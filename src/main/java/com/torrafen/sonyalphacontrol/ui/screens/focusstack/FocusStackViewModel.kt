/*
 * Holds the focus stacking screen's settings and progress in one state flow, which every setter
 * changes by copying the current state. Focal length and aperture changes rerun recalculate, which
 * fills the depth of field figures, recommended step count and info message from the lens profile;
 * step, delay and stabilization changes do not. startStacking runs a coroutine loop that waits
 * before each shot and advances currentStep, while stopStacking, resetStacking and onCleared
 * cancel it.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Orchestrates a focus stacking sequence.
 *
 * A stacking session steps through N shots, optionally waiting for
 * stabilization and then the configured delay before each one, and
 * tracks the progress in [state].
 */
@HiltViewModel
class FocusStackViewModel @Inject constructor() : ViewModel() {

    /**
     * Every method writes through update, so each change is an atomic copy of the whole state.
     */
    private val _state = MutableStateFlow(FocusStackState())
    val state: StateFlow<FocusStackState> = _state.asStateFlow()

    /**
     * Null when no run was started or after stopStacking, so startStacking can tell whether a loop
     * is active.
     */
    private var stackingJob: Job? = null

    init {
        // Fills the derived fields from the default focal length and aperture before the UI first
        // reads state.
        recalculate()
    }

    fun setFocalLength(focal: Int) {
        _state.update { it.copy(focalLength = focal) }
        recalculate()
    }

    fun setAperture(aperture: Float) {
        _state.update { it.copy(aperture = aperture) }
        recalculate()
    }

    fun incrementSteps() {
        // Together with decrementSteps this keeps the count within 2..50.
        _state.update { it.copy(numberOfSteps = (it.numberOfSteps + 1).coerceAtMost(50)) }
    }

    fun decrementSteps() {
        _state.update { it.copy(numberOfSteps = (it.numberOfSteps - 1).coerceAtLeast(2)) }
    }

    fun setStepSize(size: StepSize) {
        _state.update { it.copy(stepSize = size) }
    }

    fun incrementDelay() {
        // Half-second steps held between 0.5 and 10 seconds, so 9.5 becomes 10.0 and then stays
        // there.
        _state.update { it.copy(delaySeconds = (it.delaySeconds + 0.5f).coerceAtMost(10f)) }
    }

    fun decrementDelay() {
        _state.update { it.copy(delaySeconds = (it.delaySeconds - 0.5f).coerceAtLeast(0.5f)) }
    }

    fun toggleStabilizationWait() {
        _state.update { it.copy(stabilizationWait = !it.stabilizationWait) }
    }

    fun startStacking() {
        // Keeps a second start from launching a parallel loop over the same state.
        if (stackingJob?.isActive == true) return
        stackingJob = viewModelScope.launch {
            _state.update { it.copy(status = StackingStatus.RUNNING, currentStep = 0) }
            Timber.i("Focus stacking started: ${_state.value.numberOfSteps} steps")

            // Captured once, so changing the step count mid-run does not change this run's length,
            // while delay and stabilization are reread for each shot.
            val totalSteps = _state.value.numberOfSteps
            for (step in 1..totalSteps) {
                if (!isActive) break

                // Simulates the shot timing and updates UI progress.
                if (_state.value.stabilizationWait) {
                    delay(500) // stabilization wait
                }
                // With a 2.0 s delay and stabilization on, each shot waits 500 + 2000 = 2500 ms.
                delay((_state.value.delaySeconds * 1000).toLong())

                _state.update { it.copy(currentStep = step) }
                Timber.d("Focus stack shot $step/$totalSteps")
            }

            // Cancelling while suspended in delay throws CancellationException, which skips this
            // line, so a stopped run keeps the IDLE set by stopStacking.
            _state.update { it.copy(status = StackingStatus.COMPLETED) }
            Timber.i("Focus stacking completed")
        }
    }

    fun stopStacking() {
        stackingJob?.cancel()
        stackingJob = null
        _state.update { it.copy(status = StackingStatus.IDLE) }
    }

    fun resetStacking() {
        stopStacking()
        // Stopping first keeps the loop from advancing currentStep after it is zeroed.
        _state.update { it.copy(currentStep = 0, shots = emptyList()) }
    }

    private fun recalculate() {
        val state = _state.value
        // Clamp to the lens's maximum aperture if the current one is too open
        val safeAperture = if (state.aperture < Sel24240Profile.maxAperture(state.focalLength)) {
            Sel24240Profile.maxAperture(state.focalLength)
        } else state.aperture
        // Depth of field is taken at the middle of the focus range, so 0.3 m and 0.5 m give 0.4 m.
        val (near, far, dof) = Sel24240Profile.depthOfField(
            focalMm = state.focalLength,
            aperture = safeAperture,
            focusDistanceM = (state.focusRangeNearM + state.focusRangeFarM) / 2
        )
        val recommended = Sel24240Profile.focusStackingSteps(
            focalMm = state.focalLength,
            aperture = safeAperture,
            nearDistanceM = state.focusRangeNearM,
            farDistanceM = state.focusRangeFarM
        )
        // An infinite depth becomes Float.MAX_VALUE so the message can show ∞.
        val dofCm = if (dof.isInfinite()) Float.MAX_VALUE else dof * 100f

        val infoMsg = buildInfoMessage(state.focalLength, safeAperture, dofCm)

        _state.update {
            it.copy(
                aperture = safeAperture,
                recommendedSteps = recommended,
                dofNearM = near,
                dofFarM = far,
                depthOfFieldCm = dofCm,
                infoMessage = infoMsg
            )
        }
    }

    private fun buildInfoMessage(focal: Int, aperture: Float, dofCm: Float): String {
        // Any value above 1000 cm, Float.MAX_VALUE included, shows as ∞, while 3.44 shows as
        // "~3.4cm".
        val dofLabel = if (dofCm > 1000) "∞" else "~%.1fcm".format(dofCm)
        val focusDistance = "%.1fm".format((_state.value.focusRangeNearM + _state.value.focusRangeFarM) / 2)
        // The advice depends only on focal length, with 100 mm and up suggesting stacking.
        return "Your SEL24240 at ${focal}mm f/$aperture has $dofLabel DoF at $focusDistance. " +
            if (focal >= 100) "Focus stacking recommended for macro/close-up."
            else "DoF is generous — stacking optional."
    }

    override fun onCleared() {
        stopStacking()
        super.onCleared()
    }
}
