/*
 * Describes how a PTP exchange ended: Success with a response code and data, CameraError with the
 * camera's code, or TransferError with a message.
 */
package com.torrafen.sonyalphacontrol.core.ptp

/**
 * Result of a PTP read/write operation.
 */
sealed class PtpResult {
    /**
     * Data is compared by content.
     */
    data class Success(val responseCode: Int, val data: ByteArray = ByteArray(0)) : PtpResult() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false
            return responseCode == other.responseCode && data.contentEquals(other.data)
        }
        override fun hashCode() = responseCode * 31 + data.contentHashCode()
    }
    data class CameraError(val responseCode: Int) : PtpResult()
    data class TransferError(val message: String) : PtpResult()

    val isSuccess: Boolean get() = this is Success
}
