/*
 * Backs the live-view screen: it exposes one CameraState flow and a stream of toast texts, both
 * fed from the USB camera layer and the camera repository. When the ViewModel is created, it
 * starts watching the connection state and polling USB for the device. A single coroutine loop
 * pulls JPEG frames, decodes them into bitmaps, computes histograms and publishes both into state.
 * The loop stops after repeated failures, on a connected-to-disconnected transition, or when the
 * ViewModel is cleared. The overlay, recording and preset toggles only flip flags in the state and
 * announce the change.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager
import com.torrafen.sonyalphacontrol.di.CameraRepository
import com.torrafen.sonyalphacontrol.ui.components.computeHistogram
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt injects both collaborators; all background work runs in viewModelScope.
 */
@HiltViewModel
class LiveViewViewModel @Inject constructor(
    private val usbCameraManager: UsbCameraManager,
    private val cameraRepository: CameraRepository
) : ViewModel() {

    /**
     * Single source of UI state; each writer changes its own fields through update/copy.
     */
    private val _state = MutableStateFlow(CameraState())
    val state: StateFlow<CameraState> = _state.asStateFlow()

    /**
     * Has no replay, so a message emitted while no one collects is lost; the buffer of 5 lets emit
     * return without waiting on a slow collector.
     */
    private val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 5)
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()

    private var liveViewJob: Job? = null
    private var usbPollingJob: Job? = null
    /**
     * Bitmap currently shown in liveViewFrame, kept so it can be recycled once a newer frame
     * replaces it.
     */
    private var previousBitmap: Bitmap? = null

    init {
        observeConnection()
        startUsbPolling()
    }

    /** Poll USB every 2 seconds to detect if camera was disconnected */
    private fun startUsbPolling() {
        usbPollingJob = viewModelScope.launch {
            while (isActive) {
                delay(2000)
                // Only acts when the state says connected, so an absent device while already
                // disconnected does nothing. The toast and live-view stop run in observeConnection
                // when connectionState leaves Connected.
                val deviceStillPresent = usbCameraManager.findSonyDevice() != null
                if (_state.value.isConnected && !deviceStillPresent) {
                    // Device removed — emit disconnect
                    usbCameraManager.disconnect()
                }
            }
        }
    }

    private fun observeConnection() {
        viewModelScope.launch {
            usbCameraManager.connectionState.collect { connState ->
                val wasConnected = _state.value.isConnected
                val nowConnected = connState is UsbCameraManager.ConnectionState.Connected
                _state.update { it.copy(isConnected = nowConnected) }

                // If we just lost the connection, show toast and stop live view
                if (wasConnected && !nowConnected) {
                    _toastMessage.emit("Camera disconnected")
                    stopLiveView()
                }
            }
        }
    }

    // ─── Live View (single coroutine loop) ───────────────────────

    fun startLiveView() {
        // Prevents a second frame loop from running alongside the first.
        if (liveViewJob?.isActive == true) return  // already running

        liveViewJob = viewModelScope.launch {
            // Started from the screen before its toast collector subscribes: wait for it, or the
            // first messages below would be dropped.
            _toastMessage.subscriptionCount.first { it > 0 }
            _state.update { it.copy(liveViewActive = true) }

            if (!cameraRepository.isSessionReady()) {
                // UI-only mode — skip live view
                _toastMessage.emit("Camera not fully connected — UI mode only")
                return@launch
            }

            _toastMessage.emit("Starting Live View stream...")
            var firstFrame = true
            // Counts only failed fetches; a frame that fails to decode neither adds to nor resets
            // it.
            var consecutiveErrors = 0
            val maxErrors = 5

            while (isActive) {
                try {
                    val result = cameraRepository.getLiveViewFrame()
                    // onSuccess and onFailure take inline lambdas, so the suspending emit calls
                    // inside them run in this coroutine.
                    result.onSuccess { buf ->
                        val bmp = BitmapFactory.decodeByteArray(buf, 0, buf.size)
                        if (bmp != null) {
                            // The bitmap shown so far is recycled only once the state holds its
                            // decoded replacement. If a frame fails to decode, the last good frame
                            // stays on screen.
                            val hist = computeHistogram(bmp)
                            _state.update {
                                it.copy(liveViewFrame = bmp, histogramR = hist.red, histogramG = hist.green, histogramB = hist.blue)
                            }
                            previousBitmap?.recycle()
                            previousBitmap = bmp
                            consecutiveErrors = 0
                            if (firstFrame) {
                                firstFrame = false
                                _toastMessage.emit("Live View active!")
                            }
                        }
                    }
                    // Example: four failures and then a success reset the count to 0. Five
                    // failures in a row end the loop, and only the first of them shows its
                    // message.
                    result.onFailure { e ->
                        consecutiveErrors++
                        if (consecutiveErrors == 1) {
                            _toastMessage.emit("LiveView: ${e.message}")
                        }
                        if (consecutiveErrors >= maxErrors) {
                            _toastMessage.emit("LiveView failed — UI mode")
                            return@launch
                        }
                    }
                } catch (e: Exception) {
                    // A cancellation thrown inside the try is logged here too; the following delay
                    // or isActive check then ends the loop.
                    Timber.e(e, "LiveView frame exception")
                }
                // The 50 ms wait comes on top of fetch and decode time, so 20 fps is an upper
                // bound.
                delay(50) // ~20 fps
            }
        }
    }

    fun stopLiveView() {
        // cancel does not wait for the loop to finish.
        liveViewJob?.cancel()
        liveViewJob = null
        // The frame is cleared from state before the old bitmap is recycled, so state never points
        // at a recycled bitmap.
        _state.update { it.copy(liveViewActive = false, liveViewFrame = null) }
        previousBitmap?.recycle()
        previousBitmap = null
    }

    // ─── Capture ─────────────────────────────────────────────────

    fun capturePhoto() {
        viewModelScope.launch {
            _toastMessage.emit("Capturing...")
            cameraRepository.capturePhoto()
                .onSuccess { _toastMessage.emit("Photo captured!") }
                .onFailure { e -> _toastMessage.emit("Capture failed: ${e.message}") }
        }
    }

    // ─── Overlays ─────────────────────────────────────────────────

    fun toggleGrid() {
        // The new value comes from a snapshot taken before the update; the launch is needed only
        // because emit suspends. The other toggles below follow the same pattern.
        val newVal = !_state.value.showGrid
        _state.update { it.copy(showGrid = newVal) }
        viewModelScope.launch { _toastMessage.emit("Grid: ${if (newVal) "ON" else "OFF"}") }
    }

    fun toggleHistogram() {
        val newVal = !_state.value.showHistogram
        _state.update { it.copy(showHistogram = newVal) }
        viewModelScope.launch { _toastMessage.emit("Histogram: ${if (newVal) "ON" else "OFF"}") }
    }

    fun togglePeaking() {
        val newVal = !_state.value.showPeaking
        _state.update { it.copy(showPeaking = newVal) }
        viewModelScope.launch { _toastMessage.emit("Focus Peaking: ${if (newVal) "ON" else "OFF"}") }
    }

    fun toggleZebras() {
        val newVal = !_state.value.showZebras
        _state.update { it.copy(showZebras = newVal) }
        viewModelScope.launch { _toastMessage.emit("Zebras: ${if (newVal) "ON" else "OFF"}") }
    }

    // ─── Video / REC ──────────────────────────────────────────────

    fun toggleRecording() {
        // Only flips the flag and shows a toast; no camera call is made here.
        val newVal = !_state.value.isRecording
        _state.update { it.copy(isRecording = newVal) }
        viewModelScope.launch {
            _toastMessage.emit(if (newVal) "REC started" else "REC stopped")
        }
    }

    // ─── Dual Shutter ─────────────────────────────────────────────

    fun switchDualShutter() {
        // Any value other than 0 maps to 0. Example: 1 gives 0, which is announced as preset A.
        val newPreset = if (_state.value.dualShutterActive == 0) 1 else 0
        _state.update { it.copy(dualShutterActive = newPreset) }
        viewModelScope.launch {
            _toastMessage.emit("Preset ${if (newPreset == 0) "A" else "B"} active")
        }
    }

    // ─── Cleanup ──────────────────────────────────────────────────

    override fun onCleared() {
        // Frees the last bitmap and stops the USB polling loop before the scope goes away.
        stopLiveView()
        usbPollingJob?.cancel()
        super.onCleared()
    }
}
