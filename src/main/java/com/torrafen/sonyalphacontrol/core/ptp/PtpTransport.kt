package com.torrafen.sonyalphacontrol.core.ptp

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Low-level PTP transport over USB bulk endpoints.
 * Handles sending commands, reading data, and timeout management.
 */
class PtpTransport(
    private val connection: UsbDeviceConnection,
    private val bulkOut: UsbEndpoint,
    private val bulkIn: UsbEndpoint,
    private val interruptIn: UsbEndpoint?
) {
    /**
     * Starts at 0 so the first transaction uses 1; past Int.MAX_VALUE it wraps to negative values.
     */
    private val transactionId = AtomicInteger(0)
    private val usbMutex = Mutex()

    companion object {
        const val DEFAULT_TIMEOUT_MS = 5000
        const val LONG_TIMEOUT_MS = 10000
        const val MAX_PACKET_SIZE = 16384
    }

    /**
     * Get next transaction ID (atomic, thread-safe).
     */
    fun nextTransactionId(): Int = transactionId.incrementAndGet()

    /**
     * Execute a PTP operation: send command, optionally receive data, read response.
     *
     * @param opCode The PTP operation to execute
     * @param params Optional parameters
     * @param timeoutMs Transfer timeout in milliseconds
     * @return PtpResult indicating success or failure
     */
    suspend fun execute(
        opCode: Int,
        params: IntArray = intArrayOf(),
        timeoutMs: Int = DEFAULT_TIMEOUT_MS
    ): PtpResult = withContext(Dispatchers.IO) {
        // Holding the mutex across command, data and response keeps two operations from
        // interleaving their phases on the shared bulk endpoints.
        usbMutex.withLock {
            val txId = nextTransactionId()

            // 1. Build and send command container
            val command = PtpContainer.command(opCode, txId, *params)
            Timber.d("PTP TX: opCode=0x%04X txId=%d params=%s", opCode, txId, params.toList())
            
            val sent = connection.bulkTransfer(
                bulkOut,
                command.toByteArray(),
                command.length,
                timeoutMs
            )

            // Only a negative count, meaning failure or timeout, is treated as an error here.
            if (sent < 0) {
                return@withLock PtpResult.TransferError("Bulk OUT failed: $sent")
            }

            // 2. Read first container (data or response)
            val response = readContainer(timeoutMs)
                ?: return@withLock PtpResult.TransferError("No response from camera")

            // A container that is neither a response nor data, such as an event on the bulk pipe,
            // ends the operation as a transfer error.
            when (response.type) {
                PtpConstants.CONTAINER_RESPONSE -> {
                    Timber.d("PTP RX: response=0x%04X (%s)", response.code, PtpConstants.responseCodeToString(response.code))
                    // Every code other than OK is passed to the caller as a camera error.
                    if (response.code == PtpConstants.RC_OK) {
                        PtpResult.Success(response.code, response.payload)
                    } else {
                        PtpResult.CameraError(response.code)
                    }
                }
                // The response container follows a data container in the same transaction.
                PtpConstants.CONTAINER_DATA -> {
                    // Camera sent data, now read the actual response
                    val dataPayload = response.payload
                    val resp = readContainer(timeoutMs)
                    // A missing response becomes code 0, which is never OK, so the received data
                    // is dropped and the result is CameraError(0).
                    val code = resp?.code ?: 0x0000
                    Timber.d("PTP RX: data=%d bytes, response=0x%04X", dataPayload.size, code)
                    if (code == PtpConstants.RC_OK) {
                        PtpResult.Success(code, dataPayload)
                    } else {
                        PtpResult.CameraError(code)
                    }
                }
                else -> {
                    Timber.w("Unexpected container type: ${response.type}")
                    PtpResult.TransferError("Unexpected container type: ${response.type}")
                }
            }
        }
    }

    /**
     * Send a PTP operation with a data phase (camera receives data from host).
     */
    suspend fun executeWithData(
        opCode: Int,
        data: ByteArray,
        params: IntArray = intArrayOf(),
        timeoutMs: Int = DEFAULT_TIMEOUT_MS
    ): PtpResult = withContext(Dispatchers.IO) {
        usbMutex.withLock {
            val txId = nextTransactionId()

            // 1. Send command
            val command = PtpContainer.command(opCode, txId, *params)
            val sent = connection.bulkTransfer(
                bulkOut,
                command.toByteArray(),
                command.length,
                timeoutMs
            )
            if (sent < 0) return@withLock PtpResult.TransferError("Bulk OUT failed: $sent")

            // 2. Send data
            val dataContainer = PtpContainer(
                type = PtpConstants.CONTAINER_DATA,
                code = opCode,
                transactionId = txId,
                payload = data
            )
            // The data container reuses the command's operation code and transaction ID, as PTP
            // ties the data phase to its command; the whole payload goes out in one transfer.
            val dataSent = connection.bulkTransfer(
                bulkOut,
                dataContainer.toByteArray(),
                dataContainer.length,
                timeoutMs
            )
            if (dataSent < 0) return@withLock PtpResult.TransferError("Data phase failed: $dataSent")

            // 3. Read response
            val response = readContainer(timeoutMs)
                ?: return@withLock PtpResult.TransferError("No response after data phase")

            if (response.code == PtpConstants.RC_OK) {
                // This operation carries no payload on success, only the response code.
                PtpResult.Success(response.code)
            } else {
                PtpResult.CameraError(response.code)
            }
        }
    }

    /**
     * Drain any pending stale data from the IN endpoint.
     */
    suspend fun drainPendingData() {
        withContext(Dispatchers.IO) {
            val drainBuffer = ByteArray(MAX_PACKET_SIZE)
            val maxAttempts = 5
            var totalDrained = 0
            // All five 200 ms reads run even when nothing arrives, so draining takes about one
            // second.
            for (i in 0 until maxAttempts) {
                val read = connection.bulkTransfer(bulkIn, drainBuffer, drainBuffer.size, 200)
                if (read > 0) {
                    totalDrained += read
                    Timber.d("Drained $read bytes from IN endpoint")
                }
            }
            if (totalDrained > 0) {
                Timber.i("Total drained: $totalDrained bytes of stale data")
            }
        }
    }

    /**
     * Diagnostic: test raw USB communication and return detailed results.
     */
    suspend fun diagnoseUsb(): String = withContext(Dispatchers.IO) {
        usbMutex.withLock {
            val sb = StringBuilder()

            // Test 1: Try to write to bulk OUT
            try {
                val testCmd = PtpContainer.command(PtpConstants.OC_GetDeviceInfo, nextTransactionId())
                val sent = connection.bulkTransfer(bulkOut, testCmd.toByteArray(), testCmd.length, DEFAULT_TIMEOUT_MS)
                sb.appendLine("Bulk OUT: sent=$sent bytes (expected ${testCmd.length})")

                if (sent > 0) {
                    // Test 2: Try to read response
                    val resp = ByteArray(MAX_PACKET_SIZE)
                    val received = connection.bulkTransfer(bulkIn, resp, resp.size, DEFAULT_TIMEOUT_MS)
                    sb.appendLine("Bulk IN: received=$received bytes")
                    // 12 bytes is the PTP container header: 4-byte length, 2-byte type and 2-byte
                    // code, little-endian.
                    if (received >= PtpConstants.CONTAINER_HEADER_SIZE) {
                        val buf = ByteBuffer.wrap(resp).order(ByteOrder.LITTLE_ENDIAN)
                        val len = buf.int
                        // Masking with 0xFFFF reads the 16-bit fields as unsigned, so values of
                        // 0x8000 and above do not turn negative.
                        val type = buf.short.toInt() and 0xFFFF
                        val code = buf.short.toInt() and 0xFFFF
                        sb.appendLine("Response: len=$len type=$type code=0x${code.toString(16)}")
                        sb.appendLine("PTP communication: OK!")
                        // A data container is followed by the response; read it too, or the next
                        // operation would take it for its own.
                        if (type == PtpConstants.CONTAINER_DATA) readContainer(DEFAULT_TIMEOUT_MS)
                    } else {
                        sb.appendLine("No PTP response received")
                    }
                } else {
                    sb.appendLine("Cannot write to USB — cable or permission issue")
                }
            } catch (e: Exception) {
                sb.appendLine("Exception: ${e.message}")
            }

            sb.toString()
        }
    }

    /**
     * Read a PTP container from the bulk IN endpoint.
     */
    private fun readContainer(timeoutMs: Int): PtpContainer? {
        val buffer = ByteArray(MAX_PACKET_SIZE)
        val bytesRead = connection.bulkTransfer(bulkIn, buffer, buffer.size, timeoutMs)

        // Fewer than 12 bytes cannot hold a container header; a timeout or error also lands here
        // as a negative count.
        if (bytesRead < PtpConstants.CONTAINER_HEADER_SIZE) {
            Timber.w("Short read: $bytesRead bytes")
            return null
        }

        // Parse container length from header
        val containerLength = ByteBuffer.wrap(buffer, 0, 4)
            .order(ByteOrder.LITTLE_ENDIAN).int

        // Sanity check: container shouldn't be absurdly large
        if (containerLength < PtpConstants.CONTAINER_HEADER_SIZE || containerLength > 64 * 1024 * 1024) {
            Timber.e("Invalid container length: $containerLength bytes (read: $bytesRead)")
            return null
        }

        // A length within the first read means the whole container arrived at once; copying
        // exactly containerLength bytes drops any trailing bytes of that read.
        if (containerLength <= bytesRead) {
            // Single-read container
            val containerBytes = buffer.copyOf(containerLength)
            return PtpContainer.fromByteArray(containerBytes)
        }

        // Large container — accumulate into pre-sized buffer
        val fullBuffer = ByteArray(containerLength)
        System.arraycopy(buffer, 0, fullBuffer, 0, bytesRead)
        var offset = bytesRead

        // Example: a 40000-byte container whose first read returns 16384 bytes needs chunks of
        // 16384 and then 7232 bytes before offset reaches 40000.
        while (offset < containerLength) {
            val remaining = containerLength - offset
            val chunkSize = minOf(remaining, MAX_PACKET_SIZE)
            val chunk = ByteArray(chunkSize)
            val read = connection.bulkTransfer(bulkIn, chunk, chunkSize, timeoutMs)
            if (read < 0) {
                Timber.e("Multi-packet read failed at offset $offset")
                return null
            }
            // Only the bytes actually read are copied, so a short chunk leaves the loop asking for
            // the remainder on the next pass.
            System.arraycopy(chunk, 0, fullBuffer, offset, read)
            offset += read
        }

        return PtpContainer.fromByteArray(fullBuffer)
    }

    /**
     * Read from interrupt IN endpoint (camera events).
     * Uses a short default timeout.
     */
    suspend fun readEvent(timeoutMs: Int = 100): PtpContainer? = withContext(Dispatchers.IO) {
        // Without an interrupt endpoint no events can be read, so this always yields null.
        if (interruptIn == null) return@withContext null

        val buffer = ByteArray(MAX_PACKET_SIZE)
        val bytesRead = connection.bulkTransfer(interruptIn, buffer, buffer.size, timeoutMs)

        // Only one read is made, so the event is whatever arrived in it, with no check against the
        // length in its header.
        if (bytesRead >= PtpConstants.CONTAINER_HEADER_SIZE) {
            val containerBytes = buffer.copyOf(bytesRead)
            PtpContainer.fromByteArray(containerBytes)
        } else {
            null
        }
    }
}
