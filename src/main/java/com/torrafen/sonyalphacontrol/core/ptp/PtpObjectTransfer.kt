package com.torrafen.sonyalphacontrol.core.ptp

import java.nio.ByteBuffer
import java.nio.ByteOrder
import timber.log.Timber

/**
 * PTP Object Transfer - Protocol Operations for file/object management
 */
class PtpObjectTransfer(private val transport: PtpTransport) {

    /**
     * GetStorageIDs - Returns an array of StorageIDs listed as uint32
     */
    suspend fun getStorageIds(): Result<List<Int>> {
        val result = transport.execute(PtpConstants.OC_GetStorageIDs, intArrayOf())

        return if (result is PtpResult.Success) {
            val storageIds = parseUint32Array(result.data)
            Timber.d("Storage IDs: $storageIds")
            Result.success(storageIds)
        } else {
            // Any non-Success PtpResult becomes a failure whose message embeds that result's
            // string form.
            Result.failure(Exception("GetStorageIDs failed: $result"))
        }
    }

    /**
     * GetStorageInfo - Returns StorageInfo Dataset for specified storage
     */
    suspend fun getStorageInfo(storageId: Int): Result<StorageInfo> {
        val result = transport.execute(
            PtpConstants.OC_GetStorageInfo,
            intArrayOf(storageId)
        )

        return if (result is PtpResult.Success) {
            val info = parseStorageInfo(storageId, result.data)
            Result.success(info)
        } else {
            Result.failure(Exception("GetStorageInfo failed: $result"))
        }
    }

    /**
     * GetObjectHandles - Returns array of ObjectHandles filtered by format and parent
     */
    suspend fun getObjectHandles(
        storageId: Int,
        formatCode: Int = 0x00000000,
        parentHandle: Int = 0x00000000
    ): Result<List<Int>> {
        // Zero format and zero parent ask for every object in the storage regardless of format or
        // folder.
        val result = transport.execute(
            PtpConstants.OC_GetObjectHandles,
            intArrayOf(storageId, formatCode, parentHandle)
        )

        return if (result is PtpResult.Success) {
            val handles = parseUint32Array(result.data)
            Timber.d("Object handles: ${handles.size} objects")
            Result.success(handles)
        } else {
            Result.failure(Exception("GetObjectHandles failed: $result"))
        }
    }

    /**
     * GetObjectInfo - Returns ObjectInfo Dataset of specified object
     */
    suspend fun getObjectInfo(handle: Int): Result<ObjectInfo> {
        val result = transport.execute(
            PtpConstants.OC_GetObjectInfo,
            intArrayOf(handle)
        )

        return if (result is PtpResult.Success) {
            val info = parseObjectInfo(handle, result.data)
            Result.success(info)
        } else {
            Result.failure(Exception("GetObjectInfo failed: $result"))
        }
    }

    /**
     * GetObject - Returns the file data of specified object
     */
    suspend fun getObject(handle: Int): Result<ByteArray> {
        // Only this call passes an explicit timeout, since the whole file comes back in one data
        // phase; the others use the transport's default.
        val result = transport.execute(
            PtpConstants.OC_GetObject,
            intArrayOf(handle),
            PtpTransport.LONG_TIMEOUT_MS
        )

        return if (result is PtpResult.Success) {
            Timber.d("Downloaded object $handle: ${result.data.size} bytes")
            Result.success(result.data)
        } else {
            Result.failure(Exception("GetObject failed: $result"))
        }
    }

    /**
     * GetThumb - Returns thumbnail of specified object
     */
    suspend fun getThumb(objectHandle: Int): Result<ByteArray> {
        val result = transport.execute(
            PtpConstants.OC_GetThumb,
            intArrayOf(objectHandle)
        )

        return if (result is PtpResult.Success) {
            Result.success(result.data)
        } else {
            Result.failure(Exception("GetThumb failed: $result"))
        }
    }

    /**
     * DeleteObject - Deletes the file object from the camera
     */
    suspend fun deleteObject(objectHandle: Int): Result<Unit> {
        val result = transport.execute(
            PtpConstants.OC_DeleteObject,
            intArrayOf(objectHandle)
        )

        return if (result is PtpResult.Success) {
            Result.success(Unit)
        } else {
            Result.failure(Exception("DeleteObject failed: $result"))
        }
    }

    /**
     * Parse uint32 array from PTP response
     */
    private fun parseUint32Array(data: ByteArray): List<Int> {
        // Fewer than 4 bytes means no count prefix, so the result is empty rather than a failure.
        if (data.size < 4) return emptyList()

        val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        // Leading uint32 is the element count; little-endian as PTP requires. Counts at or above
        // 2^31 read as negative and yield an empty list, as do counts over 100000.
        val count = buffer.int

        // Validate count
        if (count < 0 || count > 100000) return emptyList()

        // Clamp to what the payload holds: a count of 5 with 8 bytes after it yields 2 handles,
        // not an underflow.
        val remaining = buffer.remaining() / 4
        val validCount = minOf(count, remaining)

        return (0 until validCount).map { buffer.int }
    }

    // ============================================================================
    // Data Classes
    // ============================================================================

    /**
     * StorageInfo Dataset
     */
    data class StorageInfo(
        val storageId: Int,
        val storageType: Int,              // PTP Storage Type
        val filesystemType: Int,           // PTP Filesystem Type
        val accessCapability: Int,         // PTP Access Capability
        val maxCapacity: Long,             // Maximum capacity in bytes
        val freeSpace: Long,               // Free space in bytes
        val description: String            // Storage descriptor string
    )

    /**
     * ObjectInfo Dataset
     */
    data class ObjectInfo(
        val handle: Int,
        val storageId: Int,
        val format: Int,                   // PTP Object Format
        val compressedSize: Long,          // Size in bytes
        val thumbFormat: Int,              // Thumbnail format
        val thumbWidth: Int,               // Thumbnail width
        val thumbHeight: Int,              // Thumbnail height
        val imageWidth: Int,               // Image width
        val imageHeight: Int,              // Image height
        val filename: String,              // File name
        val captureDate: String            // Capture date
    )

    // ============================================================================
    // Helper Methods
    // ============================================================================

    /**
     * Parse StorageInfo dataset from bytes
     */
    private fun parseStorageInfo(storageId: Int, data: ByteArray): StorageInfo {
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)

        // The three codes are read as signed shorts without masking, and the two capacities as
        // signed 64-bit values.
        return StorageInfo(
            storageId = storageId,
            storageType = buffer.short.toInt(),
            filesystemType = buffer.short.toInt(),
            accessCapability = buffer.short.toInt(),
            maxCapacity = buffer.long,
            freeSpace = buffer.long,
            description = "SD Card"  // descriptor string is not parsed
        )
    }

    /**
     * Parse ObjectInfo dataset from bytes
     */
    private fun parseObjectInfo(handle: Int, data: ByteArray): ObjectInfo {
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)

        // Fields are read strictly in dataset order; skipped fields must still be consumed or
        // every later offset shifts. A dataset too short for these fixed fields throws
        // BufferUnderflowException, which escapes instead of becoming a failed Result.
        val storageId = buffer.int
        // Masked so codes at or above 0x8000 stay positive instead of sign-extending.
        val format = buffer.short.toInt() and 0xFFFF
        buffer.short // protection status
        // uint32 widened to Long: a raw int of -1 becomes 4294967295 bytes.
        val compressedSize = buffer.int.toLong() and 0xFFFFFFFFL
        val thumbFormat = buffer.short.toInt() and 0xFFFF
        buffer.int // thumbnail compressed size
        val thumbWidth = buffer.int
        val thumbHeight = buffer.int
        val imageWidth = buffer.int
        val imageHeight = buffer.int
        buffer.int // image bit depth
        buffer.int // parent object
        buffer.short // association type
        buffer.int // association description
        buffer.int // sequence number

        // The filename and capture date are read in this order, directly after the sequence
        // number.
        val filename = readPtpString(buffer)
        val captureDate = readPtpString(buffer)

        return ObjectInfo(
            handle = handle,
            storageId = storageId,
            format = format,
            compressedSize = compressedSize,
            thumbFormat = thumbFormat,
            thumbWidth = thumbWidth,
            thumbHeight = thumbHeight,
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            filename = filename,
            captureDate = captureDate
        )
    }

    /**
     * Read PTP string (UTF-16LE with length prefix)
     */
    private fun readPtpString(buffer: ByteBuffer): String {
        if (!buffer.hasRemaining()) return ""

        // The length byte counts UTF-16 units, not bytes, so at most 255 characters are read.
        val numChars = buffer.get().toInt() and 0xFF
        if (numChars == 0) return ""

        val chars = CharArray(numChars)
        val remaining = buffer.remaining() / 2
        val toRead = minOf(numChars, remaining)

        for (i in 0 until toRead) {
            chars[i] = buffer.short.toInt().toChar()
        }

        // The PTP count includes the null terminator, so trailing nulls are stripped here.
        return String(chars).trimEnd('\u0000')
    }
}
