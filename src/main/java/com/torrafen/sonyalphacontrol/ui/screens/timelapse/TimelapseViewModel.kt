/*
 * Holds the timelapse screen's settings and run progress in one StateFlow that the UI observes,
 * and runs the shot sequence in a coroutine. The stepper methods clamp interval and shot count,
 * then call recalculate to refresh the duration and video estimates. startTimelapse counts down
 * the start delay, then steps through each shot, updating currentShot, elapsedTime and a
 * per-second countdown. stopTimelapse cancels that job and resets the status, and onCleared calls
 * it.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

@HiltViewModel
class TimelapseViewModel @Inject constructor() : ViewModel() {

    private val _state = MutableStateFlow(TimelapseState())
    val state: StateFlow<TimelapseState> = _state.asStateFlow()

    private var timelapseJob: Job? = null

    init {
        recalculate()
    }

    fun incrementInterval() {
        // The interval stays within 1..300 seconds, so at 300 further increments have no effect.
        _state.update { it.copy(intervalSeconds = (it.intervalSeconds + 1).coerceAtMost(300)) }
        recalculate()
    }

    fun decrementInterval() {
        _state.update { it.copy(intervalSeconds = (it.intervalSeconds - 1).coerceAtLeast(1)) }
        recalculate()
    }

    fun incrementTotalShots() {
        // The shot count moves in steps of 10 and stays within 10..9999, so an increment from 9995
        // lands on 9999.
        _state.update { it.copy(totalShots = (it.totalShots + 10).coerceAtMost(9999)) }
        recalculate()
    }

    fun decrementTotalShots() {
        _state.update { it.copy(totalShots = (it.totalShots - 10).coerceAtLeast(10)) }
        recalculate()
    }

    fun setStartDelay(delay: StartDelay) {
        _state.update { it.copy(startDelay = delay) }
    }

    fun toggleExposureRamping() {
        _state.update { it.copy(exposureRampingEnabled = !it.exposureRampingEnabled) }
    }

    fun toggleFocalRamping() {
        _state.update { it.copy(focalRampingEnabled = !it.focalRampingEnabled) }
    }

    fun startTimelapse() {
        // A second start is ignored while a run is active, so two loops never write the same
        // state.
        if (timelapseJob?.isActive == true) return
        timelapseJob = viewModelScope.launch {
            val delayMs = _state.value.startDelay.seconds * 1000L
            if (delayMs > 0) {
                // During the start delay, countdownRemaining ticks down once per second before the
                // status becomes RUNNING.
                for (remaining in _state.value.startDelay.seconds downTo 1) {
                    _state.update { it.copy(countdownRemaining = remaining) }
                    delay(1000)
                }
            }

            _state.update {
                it.copy(
                    status = TimelapseStatus.RUNNING,
                    currentShot = 0,
                    startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                )
            }

            // The shot count is fixed when the run starts, but the interval is reread for every
            // shot, so an interval change takes effect on the next shot.
            val total = _state.value.totalShots
            var elapsedSeconds = 0L

            for (shot in 1..total) {
                if (!isActive) break
                // elapsedTime counts only the intervals finished before this shot, so shot 1 shows
                // 0m 0s.
                _state.update {
                    it.copy(
                        currentShot = shot,
                        elapsedTime = formatDuration(elapsedSeconds)
                    )
                }

                Timber.d("Timelapse shot $shot/$total")

                var remaining = _state.value.intervalSeconds
                // Counts down from the interval to 1, one second per step
                while (remaining > 0 && isActive) {
                    _state.update { it.copy(countdownRemaining = remaining) }
                    delay(1000)
                    elapsedSeconds++
                    remaining--
                }
            }

            _state.update { it.copy(status = TimelapseStatus.COMPLETED) }
            Timber.i("Timelapse completed: $total shots")
        }
    }

    fun stopTimelapse() {
        timelapseJob?.cancel()
        timelapseJob = null
        // Only status and countdown are reset, so currentShot and elapsedTime keep the last run's
        // values.
        _state.update { it.copy(status = TimelapseStatus.IDLE, countdownRemaining = 0) }
    }

    private fun recalculate() {
        val total = _state.value.totalShots
        val interval = _state.value.intervalSeconds
        // The Long multiplication keeps the product exact. For example, 100 shots at 5 s gives 500
        // s, shown as 8m 20s.
        val totalSeconds = total.toLong() * interval
        val fps = 25
        // Integer division truncates, so 100 frames give 4 s and 30 frames give 1 s.
        val videoDuration = total / fps

        _state.update {
            it.copy(
                estimatedDuration = formatDuration(totalSeconds),
                resultVideoInfo = "$total frames → ${videoDuration}s video @ ${fps}fps"
            )
        }
    }

    private fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        // Seconds are dropped once there are hours, so 3725 s formats as 1h 2m.
        return if (h > 0) "${h}h ${m}m" else "${m}m ${s}s"
    }

    override fun onCleared() {
        stopTimelapse()
        super.onCleared()
    }
}
