/*
 * Turns one PTP container into bytes and back. toByteArray writes the 12-byte header and then the
 * payload. fromByteArray reads that layout, clamping the payload to the bytes actually present.
 * command builds a command container whose payload is its parameters as 32-bit integers. equals
 * and hashCode use payload contents, so two containers parsed from the same bytes are equal.
 */
package com.torrafen.sonyalphacontrol.core.ptp

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Represents a PTP container (command, data, response, or event).
 *
 * Wire format (all integers little-endian):
 * ```
 * [length: 4B][type: 2B][code: 2B][transactionId: 4B][payload: nB]
 * ```
 */
data class PtpContainer(
    val type: Int,
    val code: Int,
    val transactionId: Int,
    val payload: ByteArray = ByteArray(0)
) {
    /**
     * Derived on each access rather than stored, so it always matches the payload; a command with
     * two parameters gives 12 + 8 = 20.
     */
    val length: Int get() = PtpConstants.CONTAINER_HEADER_SIZE + payload.size

    fun toByteArray(): ByteArray {
        val buf = ByteBuffer.allocate(length)
        buf.order(ByteOrder.LITTLE_ENDIAN)
        buf.putInt(length)
        // toShort keeps only the low 16 bits, so a type or code above 0xFFFF loses its high bits
        // on the wire.
        buf.putShort(type.toShort())
        buf.putShort(code.toShort())
        buf.putInt(transactionId)
        buf.put(payload)
        // The buffer was allocated at exactly length bytes, so the returned array is fully
        // written.
        return buf.array()
    }

    // Payload is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PtpContainer) return false
        return type == other.type &&
            code == other.code &&
            transactionId == other.transactionId &&
            payload.contentEquals(other.payload)
    }

    override fun hashCode(): Int {
        var result = type
        result = result * 31 + code
        result = result * 31 + transactionId
        result = result * 31 + payload.contentHashCode()
        return result
    }

    companion object {
        fun fromByteArray(data: ByteArray): PtpContainer {
            require(data.size >= PtpConstants.CONTAINER_HEADER_SIZE) {
                "PTP container too short: ${data.size} bytes (min ${PtpConstants.CONTAINER_HEADER_SIZE})"
            }
            val buf = ByteBuffer.wrap(data)
            buf.order(ByteOrder.LITTLE_ENDIAN)
            val length        = buf.int
            // Masking with 0xFFFF keeps codes above 0x7FFF positive, so 0x8001 stays 0x8001 rather
            // than becoming negative.
            val type          = buf.short.toInt() and 0xFFFF
            val code          = buf.short.toInt()  and 0xFFFF
            val transactionId = buf.int
            // A declared length under 12 gives no payload, and a length longer than the data is
            // cut to what exists: length 20 with 16 bytes of data gives 4 payload bytes. Bytes
            // past the declared length are ignored.
            val payloadSize   = (length - PtpConstants.CONTAINER_HEADER_SIZE).coerceAtLeast(0).coerceAtMost(data.size - PtpConstants.CONTAINER_HEADER_SIZE)
            val payload       = if (payloadSize > 0 && buf.remaining() >= payloadSize) ByteArray(payloadSize).also { buf.get(it) } else ByteArray(0)
            return PtpContainer(type, code, transactionId, payload)
        }

        fun command(code: Int, transactionId: Int, vararg params: Int): PtpContainer {
            val payloadBuf = if (params.isEmpty()) ByteArray(0) else {
                // Each parameter takes 4 little-endian bytes, in the order given.
                val buf = ByteBuffer.allocate(params.size * 4)
                buf.order(ByteOrder.LITTLE_ENDIAN)
                for (p in params) buf.putInt(p)
                buf.array()
            }
            return PtpContainer(
                type = PtpConstants.CONTAINER_COMMAND,
                code = code,
                transactionId = transactionId,
                payload = payloadBuf
            )
        }
    }
}
