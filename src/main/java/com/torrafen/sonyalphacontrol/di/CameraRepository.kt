/*
 * Holds the app's single camera session. It reads the USB connection and endpoints that
 * UsbCameraManager has already opened, wraps them in a PtpTransport, and runs SonyPtpSession
 * initialization on the IO dispatcher. Session progress and lifecycle are published through two
 * StateFlows for observers. Photo, live view and property calls are forwarded to the stored
 * session, or fail at once when there is none. closeSession clears both references and resets the
 * state to Idle, so initializeSession must run again before further calls can reach the camera.
 */
package com.torrafen.sonyalphacontrol.di

import com.torrafen.sonyalphacontrol.core.ptp.PtpResult
import com.torrafen.sonyalphacontrol.core.ptp.PtpTransport
import com.torrafen.sonyalphacontrol.core.sony.SonyDeviceInfo
import com.torrafen.sonyalphacontrol.core.sony.SonyPtpSession
import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Repository that manages the full PTP session lifecycle.
 * Coordinates UsbCameraManager (transport) with SonyPtpSession (protocol).
 */
@Singleton
class CameraRepository @Inject constructor(
    private val usbCameraManager: UsbCameraManager,
) {
    /**
     * Assigned together with sonySession in initializeSession and cleared together in
     * closeSession; the other methods read only sonySession, never this field.
     */
    private var ptpTransport: PtpTransport? = null
    private var sonySession: SonyPtpSession? = null

    /**
     * Goes Idle, then Initializing, then Ready or Error; missing endpoints go straight to Error
     * without passing through Initializing.
     */
    private val _sessionState = MutableStateFlow<SessionState>(SessionState.Idle)
    val sessionState: StateFlow<SessionState> = _sessionState.asStateFlow()

    /**
     * Receives each progress message reported by session.initialize; closeSession does not reset
     * it, so it keeps the last text shown.
     */
    private val _statusMessage = MutableStateFlow("")
    val statusMessage: StateFlow<String> = _statusMessage.asStateFlow()

    sealed class SessionState {
        data object Idle : SessionState()
        data object Initializing : SessionState()
        data class Ready(val deviceInfo: SonyDeviceInfo) : SessionState()
        data class Error(val message: String) : SessionState()
    }

    /**
     * Initialize the full session with the connected camera.
     * Must be called after UsbCameraManager has connected to the camera.
     */
    suspend fun initializeSession(): Result<SonyDeviceInfo> = withContext(Dispatchers.IO) {
        val connection = usbCameraManager.connection
        val bulkOut = usbCameraManager.bulkOut
        val bulkIn = usbCameraManager.bulkIn
        // interruptIn is not part of the null check below, so a transport can be built while it is
        // still null.
        val interruptIn = usbCameraManager.interruptIn

        if (connection == null || bulkOut == null || bulkIn == null) {
            val msg = "USB endpoints not available (connection=$connection, out=$bulkOut, in=$bulkIn)"
            Timber.e(msg)
            _sessionState.value = SessionState.Error(msg)
            return@withContext Result.failure(Exception(msg))
        }

        _sessionState.value = SessionState.Initializing
        Timber.i("Creating PTP transport and Sony session...")

        try {
            // The transport and session are stored before initialize runs and are not cleared when
            // it fails, so after an Error state the other methods still forward to that session
            // instead of returning "No active session".
            val transport = PtpTransport(connection, bulkOut, bulkIn, interruptIn)
            ptpTransport = transport

            val session = SonyPtpSession(transport)
            sonySession = session

            // Initialize with progress reporting
            val result = session.initialize { msg ->
                _statusMessage.value = msg
            }

            result.onSuccess { deviceInfo ->
                Timber.i("Sony PTP session initialized: ${deviceInfo.model}")
                _sessionState.value = SessionState.Ready(deviceInfo)
            }.onFailure { error ->
                Timber.e(error, "Sony PTP initialization failed")
                _sessionState.value = SessionState.Error(error.message ?: "PTP init failed")
            }

            // The session's own Result is returned unchanged, so callers get the same failure
            // cause that was logged.
            result
        } catch (e: Exception) {
            // Exceptions thrown while building the transport or session, or while initializing,
            // end up here and become both an Error state and a failed Result.
            Timber.e(e, "Exception during PTP session creation")
            _sessionState.value = SessionState.Error(e.message ?: "Unknown error")
            Result.failure(e)
        }
    }

    /**
     * Get a live view frame from the camera.
     */
    suspend fun getLiveViewFrame(): Result<ByteArray> {
        val session = sonySession
            ?: return Result.failure(Exception("No active session"))
        // Unlike capturePhoto, this call is not moved to Dispatchers.IO and runs on the caller's
        // dispatcher.
        return session.getLiveViewFrame()
    }

    /**
     * Capture a photo.
     */
    suspend fun capturePhoto(): Result<Unit> = withContext(Dispatchers.IO) {
        val session = sonySession
            ?: return@withContext Result.failure(Exception("No active session"))

        val result = session.capturePhoto()
        if (result.isSuccess) {
            Timber.i("Photo captured successfully")
            // Any value from a successful capture is dropped; callers learn only that the capture
            // worked.
            Result.success(Unit)
        } else {
            // The message embeds the failed PtpResult's string form.
            val msg = "Capture failed: $result"
            Timber.e(msg)
            Result.failure(Exception(msg))
        }
    }

    /**
     * Get a device property value.
     */
    suspend fun getPropertyValue(propertyCode: Int): PtpResult {
        val session = sonySession
            ?: return PtpResult.TransferError("No active session")
        return session.getPropertyValue(propertyCode)
    }

    /**
     * Set a device property.
     */
    suspend fun setPropertyA(propertyCode: Int, value: Int): PtpResult {
        val session = sonySession
            ?: return PtpResult.TransferError("No active session")
        return session.setPropertyA(propertyCode, value)
    }

    /**
     * Close the active session and release resources.
     */
    suspend fun closeSession() {
        try {
            // Errors from close are logged and swallowed, so the references and the Idle state
            // below are always reset.
            sonySession?.close()
        } catch (e: Exception) {
            Timber.e(e, "Error closing PTP session")
        }
        sonySession = null
        ptpTransport = null
        _sessionState.value = SessionState.Idle
        Timber.i("PTP session closed")
    }

    /**
     * A snapshot of the current state; both Initializing and Error count as not ready.
     */
    fun isSessionReady(): Boolean = _sessionState.value is SessionState.Ready
}
