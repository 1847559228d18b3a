package com.torrafen.sonyalphacontrol.core.sony

import com.torrafen.sonyalphacontrol.core.ptp.PtpConstants
import com.torrafen.sonyalphacontrol.core.ptp.PtpResult
import com.torrafen.sonyalphacontrol.core.ptp.PtpTransport
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * High-level Sony camera session over a PTP transport.
 *
 * ## What this class implements
 *
 * - **PTP standard commands:** OpenSession, CloseSession, GetObject, GetDevicePropValue
 * - **Sony vendor commands:** SDIO handshake, property read-all, set-control (A/B), capture
 * - **Live view retrieval:** extracts a JPEG frame from the PTP data-in container
 */
class SonyPtpSession(private val transport: PtpTransport) {

    /**
     * True only between a successful OpenSession and the next close(). close() sends CloseSession
     * only while this is set.
     */
    private var sessionOpen = false

    // -------------------------------------------------------------------------
    // Session lifecycle
    // -------------------------------------------------------------------------

    /**
     * Initializes a Sony PTP session.
     *
     * Sequence:
     * 1. Drain pending USB data and close any stale session.
     * 2. Run a USB diagnostic.
     * 3. OpenSession (standard PTP), retried once.
     * 4. Sony SDIO handshake phases 1 to 3.
     * 5. Read all device properties (up to 5 attempts).
     *
     * @param onProgress Optional callback for UI status updates.
     */
    suspend fun initialize(onProgress: suspend (String) -> Unit = {}): Result<SonyDeviceInfo> {
        onProgress("Cleaning USB buffer...")

        // ── Phase 0: Drain stale data from camera ────────────────────────────
        transport.drainPendingData()
        delay(300)

        // ── Phase 1: Close any existing stale session FIRST ──────────────────
        onProgress("Closing stale session...")
        // The result is ignored since no session may be open
        transport.execute(PtpConstants.OC_CloseSession, intArrayOf(), 2000)
        delay(300)

        // ── Phase 2: USB Diagnostic ──────────────────────────────────────────
        onProgress("Testing USB communication...")
        val diag = transport.diagnoseUsb()
        Timber.i("USB Diagnostic:\n$diag")

        // Only this substring aborts initialization; any other diagnostic text is just logged.
        if (diag.contains("Cannot write")) {
            return Result.failure(
                SonyPtpException("USB write failed — reconnect cable\n$diag")
            )
        }
        delay(300)

        // ── Phase 3: Open Session with retry ─────────────────────────────────
        // Standard PTP OpenSession with session id 1
        onProgress("Opening PTP session...")
        var openResult = transport.execute(PtpConstants.OC_OpenSession, intArrayOf(1), PtpTransport.LONG_TIMEOUT_MS)

        // One retry only. CloseSession is sent again before it, and its result is ignored.
        if (!openResult.isSuccess) {
            // Try once more after a short delay and a forced close
            onProgress("Session busy — retrying...")
            transport.execute(PtpConstants.OC_CloseSession, intArrayOf(), 2000)
            delay(500)

            openResult = transport.execute(PtpConstants.OC_OpenSession, intArrayOf(1), PtpTransport.LONG_TIMEOUT_MS)
        }

        if (!openResult.isSuccess) {
            return Result.failure(SonyPtpException("OpenSession failed: $openResult"))
        }

        // Set before the SDIO handshake, so if phase 1 or 2 fails, initialize returns a failure
        // with the session still marked open and close() will still send CloseSession.
        sessionOpen = true
        delay(500)

        // Sony SDIO handshake phases 1→2→3; failures in phases 1 and 2 are fatal
        for (phase in 1..3) {
            onProgress("SDIO handshake phase $phase...")
            val sdioResult = transport.execute(SonyConstants.OC_SDIOConnect, intArrayOf(phase), PtpTransport.LONG_TIMEOUT_MS)
            if (sdioResult.isSuccess) {
                Timber.i("SDIO phase $phase: OK")
            } else {
                // Phases 1 and 2 abort initialization, while a phase 3 failure is only logged and
                // the loop continues.
                if (phase <= 2) {
                    return Result.failure(SonyPtpException("SDIO phase $phase failed: $sdioResult"))
                }
                Timber.w("SDIO phase $phase failed (non-fatal): $sdioResult")
            }
            delay(500)
        }

        // After SDIO, give the camera time to prepare its property table,
        // then try reading it up to 5 times.
        onProgress("Waiting for camera to be ready...")
        delay(2000)

        var propsData: ByteArray? = null
        for (attempt in 1..5) {
            onProgress("Reading properties ($attempt/5)...")
            val propsResult = transport.execute(SonyConstants.OC_GetAllDevicePropData, intArrayOf(), 15_000)
            // A successful reply with no data counts as not ready and is retried like an error.
            if (propsResult is PtpResult.Success && propsResult.data.isNotEmpty()) {
                propsData = propsResult.data
                Timber.i("Properties: ${propsData.size} bytes on attempt $attempt")
                break
            }
            // The else branch here can only be a Success with an empty payload.
            val errMsg = when (propsResult) {
                is PtpResult.CameraError -> "0x${Integer.toHexString(propsResult.responseCode)}"
                is PtpResult.TransferError -> propsResult.message
                else -> propsResult.toString()
            }
            Timber.d("Properties attempt $attempt: $errMsg")
            onProgress("Properties not ready ($errMsg) — retry $attempt/5")
            // The wait also follows the fifth failed attempt. Worst case is 2 s + 5 × (15 s
            // timeout + 2 s) = 87 s in this loop.
            delay(2000)
        }
        // Proceed even if the properties could not be read

        val deviceInfo = parseDeviceProperties(propsData ?: byteArrayOf())
        Timber.i("Sony PTP: Initialization complete — ${deviceInfo.model}")
        return Result.success(deviceInfo)
    }

    /**
     * Closes the PTP session.
     */
    suspend fun close() {
        if (!sessionOpen) return
        val result = transport.execute(PtpConstants.OC_CloseSession, intArrayOf())
        // Cleared whatever the camera answers, so a failed CloseSession is not retried by a later
        // close().
        sessionOpen = false
        if (result.isSuccess) {
            Timber.i("Sony PTP: Session closed successfully")
        } else {
            Timber.e("Sony PTP: CloseSession failed: $result")
        }
    }

    // -------------------------------------------------------------------------
    // Live View
    // -------------------------------------------------------------------------

    /**
     * Captures a single live view frame as a JPEG byte array.
     *
     * Executes GetObject (0x1009) with the special live view handle 0xFFFFC002.
     * This method searches the payload for the JPEG SOI marker (0xFFD8) and returns bytes from there.
     *
     * @return JPEG bytes on success, or an error if the camera did not return image data.
     */
    suspend fun getLiveViewFrame(): Result<ByteArray> {
        val result = transport.execute(PtpConstants.OC_GetObject, intArrayOf(LIVEVIEW_OBJECT_HANDLE), PtpTransport.LONG_TIMEOUT_MS)
        return when (result) {
            is PtpResult.Success -> {
                val jpeg = extractJpegFromPayload(result.data)
                if (jpeg != null) {
                    Result.success(jpeg)
                } else {
                    Result.failure(SonyPtpException("No JPEG found in LiveView data (${result.data.size} bytes)"))
                }
            }
            is PtpResult.CameraError -> {
                val name = PtpConstants.responseCodeToString(result.responseCode)
                // toHexString gives lowercase hex with no zero padding.
                Result.failure(SonyPtpException("LiveView error: $name (0x${Integer.toHexString(result.responseCode)})"))
            }
            is PtpResult.TransferError -> Result.failure(SonyPtpException("LiveView transfer: ${result.message}"))
        }
    }

    // -------------------------------------------------------------------------
    // Property Control
    // -------------------------------------------------------------------------

    /**
     * Gets the current value of a property code using GetDevicePropValue (0x1015).
     *
     * @param propertyCode Sony property code.
     */
    suspend fun getPropertyValue(propertyCode: Int): PtpResult {
        return transport.execute(PtpConstants.OC_GetDevicePropValue, intArrayOf(propertyCode))
    }

    /**
     * Sets a Sony property value via vendor operation 0x9205.
     *
     * - Data phase: property value encoded as a **4-byte little-endian** integer
     * - Parameter: property code
     *
     * @param propertyCode Sony property code.
     * @param value        New property value.
     * @return [PtpResult] indicating success or the error from the camera.
     */
    suspend fun setPropertyA(propertyCode: Int, value: Int): PtpResult {
        // For example, value 2 is sent as the bytes 02 00 00 00.
        val buf = ByteBuffer.allocate(4)
        buf.order(ByteOrder.LITTLE_ENDIAN)
        buf.putInt(value)
        return transport.executeWithData(SonyConstants.OC_SetControlDeviceA, buf.array(), intArrayOf(propertyCode))
    }

    /** Same as [setPropertyA] but via vendor operation 0x9207. */
    suspend fun setPropertyB(propertyCode: Int, value: Int): PtpResult {
        val buf = ByteBuffer.allocate(4)
        buf.order(ByteOrder.LITTLE_ENDIAN)
        buf.putInt(value)
        return transport.executeWithData(SonyConstants.OC_SetControlDeviceB, buf.array(), intArrayOf(propertyCode))
    }

    // -------------------------------------------------------------------------
    // Capture
    // -------------------------------------------------------------------------

    /**
     * Triggers a remote shutter press + release.
     *
     * 1. Half-press: 0xD2C1 = 2 (focus lock)
     * 2. Full-press: 0xD2C2 = 2 (release shutter)
     * 3. After 100 ms, both buttons are released via [releaseShutter].
     *
     * @return the result of the full-press command.
     */
    suspend fun capturePhoto(): PtpResult {
        // Step 1: Half-press (focus lock)
        val halfPress = setPropertyB(0xD2C1, 2)
        // A failed half-press is logged, and the full-press is still sent.
        if (!halfPress.isSuccess) {
            Timber.w("AF half-press failed: $halfPress — proceeding anyway")
        }
        // Step 2: Full-press (release shutter)
        val fullPress = setPropertyB(0xD2C2, 2)
        // Both buttons are released even when the full-press failed; the release results are not
        // returned to the caller.
        delay(100)
        releaseShutter()
        return fullPress
    }

    /** Releases the full-press and then the half-press button. */
    suspend fun releaseShutter(): PtpResult {
        // The full-press is released before the half-press. A failure here is only logged, and the
        // half-press release result is what gets returned.
        val full = setPropertyB(0xD2C2, 1)
        if (!full.isSuccess) Timber.e("Shutter full-release failed: $full")
        return setPropertyB(0xD2C1, 1)
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Searches [data] for the JPEG SOI marker (0xFF 0xD8) and returns bytes from that marker
     * to the last EOI marker (0xFF 0xD9), or to the end of the buffer.
     */
    private fun extractJpegFromPayload(data: ByteArray): ByteArray? {
        // Four bytes is the least that can hold both an SOI and an EOI marker.
        if (data.size < 4) return null
        // Search for JPEG SOI: FF D8
        for (i in 0 until data.size - 1) {
            if (data[i] == 0xFF.toByte() && data[i + 1] == 0xD8.toByte()) {
                // Search backwards from the end for JPEG EOI: FF D9
                for (j in (data.size - 1) downTo (i + 2)) {
                    if (data[j] == 0xD9.toByte() && data[j - 1] == 0xFF.toByte()) {
                        return data.copyOfRange(i, j + 1)
                    }
                }
                // No EOI found; return from SOI to end
                return data.copyOfRange(i, data.size)
            }
        }
        return null
    }

    /**
     * Builds a [SonyDeviceInfo] from the raw property bytes; only the size of the
     * data is used to pick the model name.
     */
    private fun parseDeviceProperties(data: ByteArray): SonyDeviceInfo {
        Timber.d("parseDeviceProperties: ${data.size} bytes")
        // The model comes only from the payload size: 101 bytes gives "Sony ILCE-7M3", and 100 or
        // fewer gives "Sony Camera".
        return SonyDeviceInfo(if (data.size > 100) "Sony ILCE-7M3" else "Sony Camera")
    }

    companion object {
        /** Special object handle used for Sony live view. */
        const val LIVEVIEW_OBJECT_HANDLE = 0xFFFFC002.toInt()

        /** Object handle for the last captured image. */
        const val LAST_CAPTURE_HANDLE = 0xFFFFC001.toInt()
    }
}
