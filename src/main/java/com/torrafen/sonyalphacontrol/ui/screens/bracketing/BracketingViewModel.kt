/*
 * Holds exposure-bracket settings and progress, and runs a timed shot sequence. Setters change
 * count or EV step, then recalculate rebuilds the offset list and range figures; startBracketing
 * walks that list in a coroutine, which stop and reset cancel.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class BracketingViewModel @Inject constructor() : ViewModel() {

    private val _state = MutableStateFlow(BracketingState())
    val state: StateFlow<BracketingState> = _state.asStateFlow()

    /**
     * The running sequence, kept so a second start is ignored and stop can cancel it.
     */
    private var bracketJob: Job? = null

    init {
        recalculate()
    }

    /**
     * Clamps to 3..15 and rounds even counts up so the list has a middle shot: 4 becomes 5, 16
     * becomes 15.
     */
    fun setNumberOfExposures(count: Int) {
        // Ensure odd numbers
        val valid = count.coerceIn(3, 15).let { if (it % 2 == 0) it + 1 else it }
        _state.update { it.copy(numberOfExposures = valid) }
        recalculate()
    }

    /**
     * Steps by two to keep the count odd; past either end the clamp holds it, so 15 stays 15.
     */
    fun incrementExposures() {
        setNumberOfExposures(_state.value.numberOfExposures + 2)
    }

    fun decrementExposures() {
        setNumberOfExposures(_state.value.numberOfExposures - 2)
    }

    fun setEvStep(step: Float) {
        _state.update { it.copy(evStep = step) }
        recalculate()
    }

    fun startBracketing() {
        if (bracketJob?.isActive == true) return

        bracketJob = viewModelScope.launch {
            // Works on a copy taken at start, written back after each shot.
            val exposures = _state.value.exposures.toMutableList()
            _state.update { it.copy(status = BracketingStatus.RUNNING, currentShot = 0) }

            Timber.i("Bracketing started: ${exposures.size} exposures")

            for (i in exposures.indices) {
                // Cancellation during delay instead ends the coroutine by exception, skipping
                // COMPLETED.
                if (!isActive) break
                val exp = exposures[i]
                Timber.d("Bracketing shot ${i + 1}: ${exp.evOffset} EV")

                // Simulate shutter press interval
                delay(1500L)

                exposures[i] = exp.copy(captured = true)
                // currentShot counts finished shots, so it equals the list size at the end.
                _state.update { it.copy(currentShot = i + 1, exposures = exposures.toList()) }
            }

            _state.update { it.copy(status = BracketingStatus.COMPLETED) }
            Timber.i("Bracketing completed")
        }
    }

    fun stopBracketing() {
        bracketJob?.cancel()
        bracketJob = null
        _state.update { it.copy(status = BracketingStatus.IDLE) }
    }

    fun resetBracketing() {
        stopBracketing()
        _state.update { it.copy(currentShot = 0) }
        recalculate()
    }

    /**
     * Offsets run from -n/2 to n/2 times step: 5 shots at step 1 give -2..2, "-2.0 to +2.0 EV" and
     * 4 stops.
     */
    private fun recalculate() {
        val n = _state.value.numberOfExposures
        val step = _state.value.evStep
        val center = n / 2

        val exposures = (-center..center).map { i ->
            val ev = i * step
            BracketExposure(ev, calculateShutterSpeed(ev))
        }

        val totalRange = (n - 1) * step

        _state.update {
            it.copy(
                exposures = exposures,
                evRange = String.format("%.1f to +%.1f EV", -center * step, center * step),
                dynamicRangeStops = totalRange
            )
        }
    }

    /**
     * Takes 1/125 at 0 EV and halves the denominator per positive stop: +1 gives 1/62, -2 gives
     * 1/500, +7 gives 1s.
     */
    private fun calculateShutterSpeed(evOffset: Float): String {
        val baseDenom = 125f
        val adjustedDenom = 2.0.pow(-evOffset.toDouble()).toFloat() * baseDenom
        return when {
            adjustedDenom < 1f -> "${(1f / adjustedDenom).toInt()}s"
            adjustedDenom < 2f -> "1/${adjustedDenom.toInt()}"
            else -> "1/${adjustedDenom.toInt()}"
        }
    }

    override fun onCleared() {
        stopBracketing()
        super.onCleared()
    }
}
