/*
 * Holds the focal bracket state in a StateFlow and runs a timed pass over the enabled steps in
 * viewModelScope. toggleStep flips a step's enabled flag. startBracketing waits two seconds per
 * enabled step and then marks it captured. stopBracketing cancels that job and resets the progress
 * fields, and onCleared calls it as well.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focalbracket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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

@HiltViewModel
class FocalBracketViewModel @Inject constructor() : ViewModel() {
    private val _state = MutableStateFlow(FocalBracketState())
    val state: StateFlow<FocalBracketState> = _state.asStateFlow()
    private var bracketJob: Job? = null

    fun toggleStep(index: Int) {
        _state.update { s ->
            val steps = s.steps.toMutableList()
            steps[index] = steps[index].copy(enabled = !steps[index].enabled)
            s.copy(steps = steps)
        }
    }

    fun startBracketing() {
        // A second start during an active run is ignored, so only one job writes progress.
        if (bracketJob?.isActive == true) return
        bracketJob = viewModelScope.launch {
            // The enabled list is fixed at launch, so toggles made during a run don't change which
            // steps are visited.
            val steps = _state.value.steps.filter { it.enabled }
            _state.update { it.copy(isRunning = true, currentStep = 0) }
            Timber.i("Focal bracketing started: ${steps.size} focals")
            steps.forEachIndexed { idx, step ->
                if (!isActive) return@launch
                // currentStep indexes the enabled subset, not state.steps: with 24 mm disabled,
                // index 0 is 35 mm.
                _state.update { it.copy(currentStep = idx) }
                Timber.d("Focal bracket: ${step.focalMm}mm")
                delay(2000)
                _state.update { s ->
                    val updated = s.steps.toMutableList()
                    // The match is by value equality, so a step toggled mid-run no longer matches
                    // and is left unmarked.
                    val realIdx = s.steps.indexOf(step)
                    if (realIdx >= 0) updated[realIdx] = step.copy(captured = true)
                    s.copy(steps = updated)
                }
            }
            _state.update { it.copy(isRunning = false) }
            Timber.i("Focal bracketing completed")
        }
    }

    fun stopBracketing() {
        bracketJob?.cancel()
        _state.update { it.copy(isRunning = false, currentStep = -1) }
    }

    override fun onCleared() {
        stopBracketing()
        super.onCleared()
    }
}
