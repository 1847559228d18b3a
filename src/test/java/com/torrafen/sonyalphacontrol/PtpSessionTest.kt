/*
 * Runs the app's PTP layer against a SonyCameraStandIn that is plugged in before each connection,
 * with ShadowCameraUsbConnection carrying the USB transfers. One test sets and reads properties
 * through CameraRepository after initializeSession. The other builds PtpTransport and
 * SonyPtpSession from the manager's connection and endpoints and takes a photo. It then lists,
 * reads, thumbnails and deletes that photo with PtpObjectTransfer on the same transport.
 */
package com.torrafen.sonyalphacontrol

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrafen.sonyalphacontrol.core.ptp.PtpObjectTransfer
import com.torrafen.sonyalphacontrol.core.ptp.PtpResult
import com.torrafen.sonyalphacontrol.core.ptp.PtpTransport
import com.torrafen.sonyalphacontrol.core.sony.SonyConstants
import com.torrafen.sonyalphacontrol.core.sony.SonyPtpSession
import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager
import com.torrafen.sonyalphacontrol.di.CameraRepository
import com.torrafen.sonyalphacontrol.stubs.camera.ShadowCameraUsbConnection
import com.torrafen.sonyalphacontrol.stubs.camera.SonyCameraStandIn
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Camera properties and files over an initialized session on the camera stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowCameraUsbConnection::class])
class PtpSessionTest {

    private suspend fun connectedManager() = UsbCameraManager(RuntimeEnvironment.getApplication()).apply { connectToCamera() }

    /**
     * Reads a little-endian Int from the first four bytes. copyOf(4) pads shorter values with
     * zeros, so a two-byte 400 ([0x90, 0x01]) becomes [0x90, 0x01, 0, 0] and still reads as 400.
     */
    private fun le(data: ByteArray) = ByteBuffer.wrap(data.copyOf(4)).order(ByteOrder.LITTLE_ENDIAN).int

    @Test
    fun propertySetThroughTheRepositoryReadsBack() = runBlocking {
        SonyCameraStandIn.plug()
        val repository = CameraRepository(connectedManager())
        // More than 100 bytes of property table name the model.
        assertEquals("Sony ILCE-7M3", repository.initializeSession().getOrThrow().model)
        assertTrue(repository.isSessionReady())

        // 0x2001 is the OK response. The camera refuses property writes with 0x200F until its
        // handshake phase reaches 3, so this success also shows that initializeSession completed
        // the handshake.
        assertEquals(PtpResult.Success(0x2001), repository.setPropertyA(SonyConstants.DP_ISO, 3200))
        assertEquals(3200, le((repository.getPropertyValue(SonyConstants.DP_ISO) as PtpResult.Success).data))
        // Each answer is the operation's own: the F-number was not touched.
        assertEquals(400, le((repository.getPropertyValue(SonyConstants.DP_FNumber) as PtpResult.Success).data))
        // A property the camera lacks comes back as the camera's error.
        assertEquals(PtpResult.CameraError(0x200A), repository.setPropertyA(0xD2FF, 1))
        assertEquals(PtpResult.CameraError(0x200A), repository.getPropertyValue(0xD2FF))
    }

    @Test
    fun objectTransferListsReadsThumbsAndDeletesACapture() = runBlocking {
        val camera = SonyCameraStandIn.plug()
        val manager = connectedManager()
        val transport = PtpTransport(manager.connection!!, manager.bulkOut!!, manager.bulkIn!!, manager.interruptIn)
        val session = SonyPtpSession(transport)
        session.initialize().getOrThrow()
        // The camera stores a JPEG only when its full-press button changes to 2 from another
        // value, so one successful capture leaves exactly one object.
        assertTrue(session.capturePhoto().isSuccess)
        assertEquals(1, camera.objectCount)

        val files = PtpObjectTransfer(transport)
        val storage = files.getStorageIds().getOrThrow().single()
        val storageInfo = files.getStorageInfo(storage).getOrThrow()
        // The camera reports free space as its 64 GiB capacity minus the bytes of the stored
        // JPEGs, so one picture makes it smaller.
        assertTrue(storageInfo.freeSpace < storageInfo.maxCapacity)
        val handle = files.getObjectHandles(storage).getOrThrow().single()
        val info = files.getObjectInfo(handle).getOrThrow()
        assertEquals(0x3801, info.format)
        assertTrue(info.filename.endsWith(".JPG"))

        val jpeg = files.getObject(handle).getOrThrow()
        assertEquals(info.compressedSize, jpeg.size.toLong())
        // The camera renders pictures at 1024 x 680 and thumbnails at 160 x 120, so decoding the
        // returned bytes checks the sizes that ObjectInfo reports.
        assertEquals(info.imageWidth, ImageIO.read(jpeg.inputStream()).width)
        val thumb = ImageIO.read(files.getThumb(handle).getOrThrow().inputStream())
        assertEquals(info.thumbWidth to info.thumbHeight, thumb.width to thumb.height)

        assertTrue(files.deleteObject(handle).isSuccess)
        assertEquals(0, camera.objectCount)
        assertTrue(files.getObjectHandles(storage).getOrThrow().isEmpty())
        // The camera answers a deleted handle with 0x2009, which appears in the failure's message
        // in decimal, as 8201.
        assertTrue(files.getObject(handle).exceptionOrNull()!!.message!!.contains("CameraError(responseCode=8201)"))
        assertTrue(files.getStorageInfo(storage + 1).isFailure)
    }
}
