// Stand-in for the USB Sony camera (test class path only): a UsbDevice plugged into Robolectric's
// ShadowUsbManager (Sony vendor 0x054C, one still-image interface with bulk OUT, bulk IN and
// interrupt IN) and a small camera behind it that speaks PTP on its own state: session, SDIO
// handshake phases, property table and values, shutter buttons (a full press stores a new JPEG),
// live-view frames rendered as JPEG, one storage with its objects and thumbnails. It answers one
// container per bulk-IN read, as USB does. Reached through ShadowCameraUsbConnection.
package com.torrafen.sonyalphacontrol.stubs.camera

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Parcelable
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows

class SonyCameraStandIn private constructor() {

    val device: UsbDevice = buildDevice()

    /** Device state: while set, OpenSession is answered with DeviceBusy. */
    @Volatile var refuseOpenSession = false

    val objectCount: Int get() = synchronized(this) { objects.size }

    @Volatile internal var isPlugged = true
        private set

    private class Prop(val dataType: Int, val default: Int) {
        var value = default
        val size get() = 1 shl ((dataType - 1) / 2) // INT8/UINT8 1, INT16/UINT16 2, INT32/UINT32 4
    }

    private class Picture(val name: String, val date: String, val jpeg: ByteArray, val thumb: ByteArray)

    private class Command(val code: Int, val txId: Int, val params: IntArray)

    private val outgoing = ArrayDeque<ByteArray>()
    private var sentOfFirst = 0
    private var awaitingData: Command? = null
    private var sessionOpen = false
    private var sdioPhase = 0
    private var frame = 0
    private var nextHandle = 1
    private val objects = linkedMapOf<Int, Picture>()
    private val buttons = mutableMapOf<Int, Int>()
    private val props = linkedMapOf(
        0xD208 to Prop(UINT16, 0x0001),     // flash mode
        0xD20C to Prop(UINT16, 0x0002),     // focus mode AF-S
        0xD20E to Prop(UINT16, 0x0002),     // white balance auto
        0xD214 to Prop(UINT32, 0x0003),     // shoot mode A
        0xD218 to Prop(UINT16, 400),        // F-number f/4.0
        0xD21C to Prop(UINT32, 0x000100C8), // shutter speed 1/200
        0xD21E to Prop(UINT32, 400),        // ISO
        0xD221 to Prop(UINT8, 1),           // live view status
        0xD224 to Prop(INT16, 0),           // exposure compensation
        0xD22C to Prop(UINT16, 0x0001),     // focus area
        0xD22E to Prop(UINT16, 24),         // focal length (mm)
        0xD25B to Prop(INT8, 80),           // battery level (%)
    )

    /** Bulk OUT: a command container, or the data container of the command before it. */
    @Synchronized
    internal fun fromHost(buffer: ByteArray, offset: Int, length: Int): Int {
        if (!isPlugged) return -1
        if (length < HEADER) return length
        val b = ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN)
        val declared = b.int
        val type = b.short.toInt() and 0xFFFF
        val code = b.short.toInt() and 0xFFFF
        val txId = b.int
        val payload = ByteArray(minOf(declared, length) - HEADER).also { b.get(it) }
        val pending = awaitingData
        when {
            type == 1 && code in DATA_OUT_OPS ->
                awaitingData = Command(code, txId, IntArray(payload.size / 4) { le(payload, it * 4, 4) })
            type == 1 -> answer(Command(code, txId, IntArray(payload.size / 4) { le(payload, it * 4, 4) }), null)
            type == 2 && pending != null && pending.txId == txId -> {
                awaitingData = null
                answer(pending, payload)
            }
        }
        return length
    }

    /** Bulk IN: the next queued container, or what a shorter read left of it. */
    @Synchronized
    internal fun toHost(buffer: ByteArray, offset: Int, length: Int): Int {
        if (!isPlugged) return -1
        val c = outgoing.firstOrNull() ?: return -1
        val n = minOf(length, c.size - sentOfFirst)
        System.arraycopy(c, sentOfFirst, buffer, offset, n)
        sentOfFirst += n
        if (sentOfFirst == c.size) {
            outgoing.removeFirst()
            sentOfFirst = 0
        }
        return n
    }

    fun unplug() {
        synchronized(this) {
            isPlugged = false
            outgoing.clear()
        }
        attached.remove(device.deviceName, this)
        Shadows.shadowOf(usbManager()).removeUsbDevice(device)
    }

    private fun answer(cmd: Command, dataOut: ByteArray?) {
        val (rc, dataIn) = operate(cmd.code, cmd.params, dataOut)
        if (dataIn != null) outgoing.addLast(container(2, cmd.code, cmd.txId, dataIn))
        outgoing.addLast(container(3, rc, cmd.txId, ByteArray(0)))
    }

    private fun operate(op: Int, p: IntArray, data: ByteArray?): Pair<Int, ByteArray?> {
        val arg = p.getOrElse(0) { 0 }
        when (op) {
            0x1001 -> return OK to deviceInfo() // GetDeviceInfo, also outside a session
            // OpenSession ignores its session id parameter here and always opens the session. In
            // PTP, a session id of 0 is answered with Invalid_Parameter instead.
            0x1002 -> return when { // OpenSession
                refuseOpenSession -> DEVICE_BUSY to null
                sessionOpen -> SESSION_ALREADY_OPEN to null
                else -> OK.also { sessionOpen = true } to null
            }
        }
        if (!sessionOpen) return SESSION_NOT_OPEN to null
        val ready = sdioPhase == 3
        return when (op) {
            0x1003 -> OK.also { sessionOpen = false; sdioPhase = 0; buttons.clear() } to null
            0x9201 -> if (arg == sdioPhase + 1) OK.also { sdioPhase = arg } to null else GENERAL_ERROR to null
            0x9209 -> if (ready) OK to propertyTable() else ACCESS_DENIED to null
            0x1015 -> props[arg]?.let { OK to Dataset().int(it.value, it.size).bytes() } ?: (PROP_NOT_SUPPORTED to null)
            0x9205 -> if (!ready) ACCESS_DENIED to null
                else props[arg]?.let { it.value = le(data!!, 0, minOf(it.size, data.size)); OK to null } ?: (PROP_NOT_SUPPORTED to null)
            0x9207 -> if (!ready) ACCESS_DENIED to null else OK.also { press(arg, le(data!!, 0, minOf(4, data.size))) } to null
            0x1009 -> if (arg == LIVE_VIEW_HANDLE) {
                if (ready) OK to render(LIVE_WIDTH, LIVE_HEIGHT, ++frame) else ACCESS_DENIED to null
            } else objects[arg]?.let { OK to it.jpeg } ?: (INVALID_HANDLE to null)
            0x100A -> objects[arg]?.let { OK to it.thumb } ?: (INVALID_HANDLE to null)
            // DeleteObject takes only a single handle here. 0xFFFFFFFF, which PTP uses for all
            // objects, gets 0x2009 instead of emptying the storage, and the format parameter is
            // ignored.
            0x100B -> if (objects.remove(arg) != null) OK to null else INVALID_HANDLE to null
            0x1004 -> OK to Dataset().u32s(listOf(STORAGE_ID)).bytes()
            0x1005 -> if (arg == STORAGE_ID) OK to storageInfo() else INVALID_STORAGE to null
            // The third parameter, which PTP uses for the association, is ignored here, so every
            // object is listed whatever folder is asked for.
            0x1007 -> if (arg == STORAGE_ID || arg == -1) {
                val format = p.getOrElse(1) { 0 }
                OK to Dataset().u32s(objects.keys.filter { format == 0 || format == FORMAT_JPEG }).bytes()
            } else INVALID_STORAGE to null
            0x1008 -> objects[arg]?.let { OK to objectInfo(it) } ?: (INVALID_HANDLE to null)
            else -> OPERATION_NOT_SUPPORTED to null
        }
    }

    /** Buttons hold their value (1 released, 2 pressed); pressing the shutter fully takes a picture. */
    private fun press(button: Int, value: Int) {
        if (button == FULL_PRESS && value == 2 && buttons[button] != 2) {
            val handle = nextHandle++
            val n = ++frame
            objects[handle] = Picture(
                "DSC%05d.JPG".format(handle),
                SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(Date()),
                render(IMAGE_WIDTH, IMAGE_HEIGHT, n),
                render(THUMB_WIDTH, THUMB_HEIGHT, n),
            )
        }
        buttons[button] = value
    }

    private fun deviceInfo() = Dataset().u16(100).u32(0x11).u16(100).str("").u16(0)
        .u16s(OPERATIONS.toList()).u16s(emptyList()).u16s(props.keys)
        .u16s(listOf(FORMAT_JPEG)).u16s(listOf(FORMAT_JPEG, FORMAT_JFIF))
        .str(device.manufacturerName!!).str(device.productName!!).str(device.version).str(SERIAL).bytes()

    /** Count, then per property: code, type, get/set, enabled, default, current, no form. */
    private fun propertyTable() = Dataset().u32(props.size).u32(0).apply {
        props.forEach { (code, p) -> u16(code).u16(p.dataType).u8(1).u8(1).int(p.default, p.size).int(p.value, p.size).u8(0) }
    }.bytes()

    private fun storageInfo(): ByteArray {
        val used = objects.values.sumOf { it.jpeg.size.toLong() }
        return Dataset().u16(0x0004).u16(0x0002).u16(0x0000).u64(CAPACITY).u64(CAPACITY - used)
            .u32(-1).str("Memory Card 1").str("").bytes()
    }

    private fun objectInfo(o: Picture) = Dataset().u32(STORAGE_ID).u16(FORMAT_JPEG).u16(0).u32(o.jpeg.size)
        .u16(FORMAT_JFIF).u32(o.thumb.size).u32(THUMB_WIDTH).u32(THUMB_HEIGHT).u32(IMAGE_WIDTH).u32(IMAGE_HEIGHT)
        .u32(24).u32(0).u16(0).u32(0).u32(0).str(o.name).str(o.date).str(o.date).str("").bytes()

    /** A sky-to-ground scene with sensor noise and a clipped-white subject that moves from frame to frame. */
    private fun render(width: Int, height: Int, n: Int): ByteArray {
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val noise = Random(n.toLong())
        for (y in 0 until height) for (x in 0 until width) {
            val k = noise.nextInt(24)
            img.setRGB(x, y, ((40 + 150 * y / height + k) shl 16) or ((90 + 100 * x / width + k) shl 8) or (200 - 120 * y / height + k))
        }
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillOval((n * width / 16) % width, height / 3, height / 4, height / 4)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    private fun container(type: Int, code: Int, txId: Int, payload: ByteArray) =
        Dataset().u32(HEADER + payload.size).u16(type).u16(code).u32(txId).bytes() + payload

    private fun le(b: ByteArray, from: Int, size: Int) = (0 until size).fold(0) { v, i -> v or ((b[from + i].toInt() and 0xFF) shl (8 * i)) }

    /** PTP datasets: little-endian integers, arrays with a 32-bit count, UTF-16 strings with a length byte. */
    private class Dataset {
        private val out = ByteArrayOutputStream()
        fun u8(v: Int) = apply { out.write(v) }
        fun int(v: Int, size: Int) = apply { for (i in 0 until size) out.write(v shr (8 * i)) }
        fun u16(v: Int) = int(v, 2)
        fun u32(v: Int) = int(v, 4)
        fun u64(v: Long) = u32(v.toInt()).u32((v ushr 32).toInt())
        fun str(s: String) = apply { if (s.isEmpty()) u8(0) else { u8(s.length + 1); "$s\u0000".forEach { u16(it.code) } } }
        fun u16s(v: Collection<Int>) = apply { u32(v.size); v.forEach { u16(it) } }
        fun u32s(v: Collection<Int>) = apply { u32(v.size); v.forEach { u32(it) } }
        fun bytes(): ByteArray = out.toByteArray()
    }

    companion object {
        /** Size of the live-view frames the camera renders. */
        const val LIVE_WIDTH = 640
        const val LIVE_HEIGHT = 424
        private const val IMAGE_WIDTH = 1024
        private const val IMAGE_HEIGHT = 680
        private const val THUMB_WIDTH = 160
        private const val THUMB_HEIGHT = 120

        private const val HEADER = 12
        private const val OK = 0x2001
        private const val GENERAL_ERROR = 0x2002
        private const val SESSION_NOT_OPEN = 0x2003
        private const val OPERATION_NOT_SUPPORTED = 0x2005
        private const val INVALID_STORAGE = 0x2008
        private const val INVALID_HANDLE = 0x2009
        private const val PROP_NOT_SUPPORTED = 0x200A
        private const val ACCESS_DENIED = 0x200F
        private const val DEVICE_BUSY = 0x2019
        private const val SESSION_ALREADY_OPEN = 0x201E
        private const val INT8 = 0x0001
        private const val UINT8 = 0x0002
        private const val INT16 = 0x0003
        private const val UINT16 = 0x0004
        private const val UINT32 = 0x0006
        private const val FORMAT_JPEG = 0x3801
        private const val FORMAT_JFIF = 0x3808
        private const val STORAGE_ID = 0x00010001
        private const val CAPACITY = 64L * 1024 * 1024 * 1024
        private const val FULL_PRESS = 0xD2C2
        private const val LIVE_VIEW_HANDLE = 0xFFFFC002.toInt()
        private const val SERIAL = "0000000003282933"
        private val DATA_OUT_OPS = setOf(0x9205, 0x9207)
        private val OPERATIONS = intArrayOf(0x1001, 0x1002, 0x1003, 0x1004, 0x1005, 0x1007, 0x1008, 0x1009,
            0x100A, 0x100B, 0x1015, 0x9201, 0x9205, 0x9207, 0x9209)

        private val attached = ConcurrentHashMap<String, SonyCameraStandIn>()

        /** Attaches a new camera, with permission granted, to the application's UsbManager. */
        fun plug(): SonyCameraStandIn = SonyCameraStandIn().also {
            attached[it.device.deviceName] = it
            Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(it.device, true)
        }

        internal fun attachedAs(device: UsbDevice?): SonyCameraStandIn? = device?.let { attached[it.deviceName] }

        private fun usbManager() = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)

        private fun buildDevice(): UsbDevice {
            val ptp = UsbInterface(0, 0, "PTP", UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1)
            ptp.setEndpoints(arrayOf<Parcelable>(
                UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 4),
            ))
            val config = UsbConfiguration(1, "PTP", 0xC0, 250).apply { setInterfaces(arrayOf<Parcelable>(ptp)) }
            return UsbDevice.Builder("/dev/bus/usb/001/002", 0x054C, 0x0C34, 0, 0, 0, "Sony", "ILCE-7M3", "3.01",
                arrayOf(config), SERIAL, false, false, false, false, false)
                .build(object : IUsbSerialReader.Stub() {
                    override fun getSerial(packageName: String?) = SERIAL
                })
        }
    }
}
