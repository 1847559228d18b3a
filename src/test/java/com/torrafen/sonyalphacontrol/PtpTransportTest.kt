/*
 * Checks PtpTransport against SonyCameraStandIn, and PtpContainer on its own. The first test sends
 * raw operation codes one after another on one transport, so a container left over from one
 * operation would show up as the next one's answer. The second encodes a command container and
 * parses well-formed, over-declared, under-declared and too-short input.
 */
package com.torrafen.sonyalphacontrol

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrafen.sonyalphacontrol.core.ptp.PtpContainer
import com.torrafen.sonyalphacontrol.core.ptp.PtpResult
import com.torrafen.sonyalphacontrol.core.ptp.PtpTransport
import com.torrafen.sonyalphacontrol.core.sony.SonyPtpSession
import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager
import com.torrafen.sonyalphacontrol.stubs.camera.ShadowCameraUsbConnection
import com.torrafen.sonyalphacontrol.stubs.camera.SonyCameraStandIn
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowCameraUsbConnection::class])
class PtpTransportTest {

    @Test
    fun eachOperationReadsItsOwnAnswerAndLargeContainersAreReassembled() = runBlocking {
        SonyCameraStandIn.plug()
        val manager = UsbCameraManager(RuntimeEnvironment.getApplication()).apply { connectToCamera() }
        val transport = PtpTransport(manager.connection!!, manager.bulkOut!!, manager.bulkIn!!, manager.interruptIn)

        // The diagnostic's GetDeviceInfo answers with data and then a response: both are consumed.
        assertTrue(transport.diagnoseUsb().contains("PTP communication: OK!"))
        // No session is open yet, and until one is, the camera answers everything except
        // GetDeviceInfo and OpenSession with 0x2003.
        assertEquals(PtpResult.CameraError(0x2003), transport.execute(0x9201, intArrayOf(1)))
        assertEquals(PtpResult.Success(0x2001), transport.execute(0x1002, intArrayOf(1)))
        // The handshake advances only when the parameter is the current phase plus one, so phases
        // 1, 2 and 3 must come in this order; a skipped or repeated phase gets 0x2002.
        for (phase in 1..3) assertEquals(PtpResult.Success(0x2001), transport.execute(0x9201, intArrayOf(phase)))

        // A live-view frame is one data container of several 16384-byte reads.
        val frame = transport.execute(0x1009, intArrayOf(SonyPtpSession.LIVEVIEW_OBJECT_HANDLE)) as PtpResult.Success
        // The camera serves live view only after phase 3. Its JPEG exceeds MAX_PACKET_SIZE, so the
        // transport must join several reads into one payload.
        assertTrue(frame.data.size > PtpTransport.MAX_PACKET_SIZE)
        val image = ImageIO.read(frame.data.inputStream())
        assertEquals(SonyCameraStandIn.LIVE_WIDTH to SonyCameraStandIn.LIVE_HEIGHT, image.width to image.height)
        // The operation after it gets its own answer: a two-byte F-number value.
        assertEquals(2, (transport.execute(0x1015, intArrayOf(0xD218)) as PtpResult.Success).data.size)
    }

    @Test
    fun containerLengthClampingAndShortInput() {
        val command = PtpContainer.command(0x1009, 7, 0x11223344, -2)
        assertEquals(20, command.length)
        val bytes = command.toByteArray()
        // Layout: length 20 (a 12-byte header plus two 4-byte parameters), type 1 for a command,
        // code 0x1009, transaction id 7, then the first parameter, all little-endian.
        assertArrayEquals(byteArrayOf(20, 0, 0, 0, 1, 0, 0x09, 0x10, 7, 0, 0, 0, 0x44, 0x33, 0x22, 0x11), bytes.copyOf(16))
        assertEquals(command, PtpContainer.fromByteArray(bytes))
        // Codes of 0x8000 and above come back unsigned.
        assertEquals(0x9209, PtpContainer.fromByteArray(PtpContainer(1, 0x9209, 1).toByteArray()).code)

        // A declared length beyond the data is clamped to what is there; one under the header gives no payload.
        val declared100 = bytes.copyOf().also { it[0] = 100 }
        // The header declares 100 bytes but only 20 exist, so the length becomes 20 and the
        // payload 20 − 12 = 8 bytes.
        assertEquals(8, PtpContainer.fromByteArray(declared100).payload.size)
        assertEquals(20, PtpContainer.fromByteArray(declared100).length)
        val declared4 = bytes.copyOf().also { it[0] = 4 }
        assertEquals(0, PtpContainer.fromByteArray(declared4).payload.size)

        // Eleven bytes cannot hold the 12-byte header.
        assertThrows(IllegalArgumentException::class.java) { PtpContainer.fromByteArray(ByteArray(11)) }
    }
}
