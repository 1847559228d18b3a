// Stand-in for the USB Sony camera (test class path only): a Robolectric shadow of
// UsbDeviceConnection that carries bulk transfers to and from SonyCameraStandIn by endpoint
// direction, as the USB host stack would to the real camera. Robolectric's own shadow writes every
// transfer to one pipe and answers nothing, so tests use this one:
// @Config(shadows = [ShadowCameraUsbConnection::class]).
package com.torrafen.sonyalphacontrol.stubs.camera

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

@Implements(UsbDeviceConnection::class)
class ShadowCameraUsbConnection {
    @RealObject
    private lateinit var real: UsbDeviceConnection
    private var open = true

    /** The camera this connection was opened to; null for any other device. */
    private val camera: SonyCameraStandIn? by lazy {
        SonyCameraStandIn.attachedAs(ReflectionHelpers.getField<UsbDevice>(real, "mDevice"))
    }

    @Implementation
    protected fun claimInterface(intf: UsbInterface, force: Boolean): Boolean =
        open && camera?.isPlugged == true && intf.interfaceClass == UsbConstants.USB_CLASS_STILL_IMAGE

    @Implementation
    protected fun releaseInterface(intf: UsbInterface): Boolean = open

    @Implementation
    protected fun close() {
        open = false
    }

    @Implementation
    protected fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray?, length: Int, timeout: Int): Int =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    /** OUT goes to the camera; IN gives at most one container per read; -1 (timeout) when none is queued. */
    @Implementation
    protected fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray?, offset: Int, length: Int, timeout: Int): Int {
        val cam = camera?.takeIf { open } ?: return -1
        if (buffer == null) return -1
        return when {
            endpoint.direction == UsbConstants.USB_DIR_OUT -> cam.fromHost(buffer, offset, length)
            endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK -> cam.toHost(buffer, offset, length)
            else -> -1 // the camera raises no events on the interrupt endpoint
        }
    }
}
