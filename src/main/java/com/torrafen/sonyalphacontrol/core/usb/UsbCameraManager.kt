package com.torrafen.sonyalphacontrol.core.usb

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * Finds the Sony camera on USB, gets permission for it, claims its still-image (PTP) interface
 * and picks the endpoints that PtpTransport talks through.
 */
class UsbCameraManager(private val context: Context) {

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /** Set only while connected; all four are cleared together on disconnect. */
    var connection: UsbDeviceConnection? = null
        private set
    var bulkOut: UsbEndpoint? = null
        private set
    var bulkIn: UsbEndpoint? = null
        private set
    /** May stay null: a camera without an interrupt endpoint can still be driven, without events. */
    var interruptIn: UsbEndpoint? = null
        private set
    private var ptpInterface: UsbInterface? = null

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    sealed class ConnectionState {
        data object Disconnected : ConnectionState()
        data object Connecting : ConnectionState()
        /** Not a data class: a reconnect must emit again even when the device info is the same. */
        class Connected(val deviceInfo: CameraDeviceInfo) : ConnectionState() {
            override fun toString() = "Connected($deviceInfo)"
        }
        data class Error(val message: String) : ConnectionState()
    }

    /** The first attached device with Sony's vendor id, or null. */
    fun findSonyDevice(): UsbDevice? =
        usbManager.deviceList.values.firstOrNull { it.vendorId == SONY_VENDOR_ID }

    /**
     * Connects to the Sony camera: Connecting, then Connected or Error. Suspends while the user
     * answers the permission dialog. A connection already held is dropped first.
     */
    suspend fun connectToCamera() {
        closeConnection()
        val device = findSonyDevice() ?: return fail("No Sony camera found on USB")
        _connectionState.value = ConnectionState.Connecting
        if (!usbManager.hasPermission(device) && !requestPermission(device)) {
            return fail("USB permission denied")
        }
        val intf = (0 until device.interfaceCount).map { device.getInterface(it) }
            .firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_STILL_IMAGE }
            ?: return fail("No PTP (still image) interface on ${device.deviceName}")
        val conn = usbManager.openDevice(device) ?: return fail("Cannot open ${device.deviceName}")
        if (!conn.claimInterface(intf, true)) {
            conn.close()
            return fail("Cannot claim PTP interface ${intf.id}")
        }
        val endpoints = (0 until intf.endpointCount).map { intf.getEndpoint(it) }
        fun find(type: Int, dir: Int) = endpoints.firstOrNull { it.type == type && it.direction == dir }
        val out = find(UsbConstants.USB_ENDPOINT_XFER_BULK, UsbConstants.USB_DIR_OUT)
        val inEp = find(UsbConstants.USB_ENDPOINT_XFER_BULK, UsbConstants.USB_DIR_IN)
        if (out == null || inEp == null) {
            conn.releaseInterface(intf)
            conn.close()
            return fail("PTP bulk endpoints not found")
        }
        connection = conn
        bulkOut = out
        bulkIn = inEp
        interruptIn = find(UsbConstants.USB_ENDPOINT_XFER_INT, UsbConstants.USB_DIR_IN)
        ptpInterface = intf
        Timber.i("USB camera connected: ${device.productName} (${device.deviceName})")
        _connectionState.value = ConnectionState.Connected(
            CameraDeviceInfo(model = device.productName ?: "Sony camera", firmwareVersion = device.version)
        )
    }

    /** Releases the interface, closes the connection and goes Disconnected. */
    fun disconnect() {
        closeConnection()
        _connectionState.value = ConnectionState.Disconnected
    }

    /** Attached devices, permission, interfaces and endpoints, and what is claimed now. */
    fun getFullDiagnostic(): String = buildString {
        val devices = usbManager.deviceList.values
        appendLine("USB devices: ${devices.size}")
        for (d in devices) {
            val sony = if (d.vendorId == SONY_VENDOR_ID) " (Sony)" else ""
            appendLine("%s %04X:%04X%s".format(d.deviceName, d.vendorId, d.productId, sony))
            appendLine("  permission: ${if (usbManager.hasPermission(d)) "granted" else "not granted"}")
            for (i in 0 until d.interfaceCount) {
                val intf = d.getInterface(i)
                appendLine("  interface ${intf.id}: class=${intf.interfaceClass} subclass=${intf.interfaceSubclass} protocol=${intf.interfaceProtocol}")
                for (e in 0 until intf.endpointCount) appendLine("    endpoint ${describe(intf.getEndpoint(e))}")
            }
        }
        if (devices.none { it.vendorId == SONY_VENDOR_ID }) appendLine("No Sony camera (vendor 0x054C) attached")
        appendLine("Connection: ${if (connection != null) "open, interface ${ptpInterface?.id} claimed" else "closed"}")
        appendLine("bulk OUT: ${bulkOut?.let(::describe) ?: "-"}")
        appendLine("bulk IN: ${bulkIn?.let(::describe) ?: "-"}")
        appendLine("interrupt IN: ${interruptIn?.let(::describe) ?: "-"}")
    }

    private fun describe(ep: UsbEndpoint): String {
        val type = when (ep.type) {
            UsbConstants.USB_ENDPOINT_XFER_BULK -> "bulk"
            UsbConstants.USB_ENDPOINT_XFER_INT -> "interrupt"
            UsbConstants.USB_ENDPOINT_XFER_ISOC -> "isochronous"
            else -> "control"
        }
        val dir = if (ep.direction == UsbConstants.USB_DIR_IN) "IN" else "OUT"
        return "0x%02X %s %s max %d bytes".format(ep.address, type, dir, ep.maxPacketSize)
    }

    private fun fail(message: String) {
        Timber.e("USB connect: $message")
        _connectionState.value = ConnectionState.Error(message)
    }

    private fun closeConnection() {
        connection?.let { conn ->
            ptpInterface?.let { conn.releaseInterface(it) }
            conn.close()
        }
        connection = null
        bulkOut = null
        bulkIn = null
        interruptIn = null
        ptpInterface = null
    }

    /** Asks the user for permission and waits for the answer the system broadcasts back. */
    private suspend fun requestPermission(device: UsbDevice): Boolean = suspendCancellableCoroutine { cont ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                context.unregisterReceiver(this)
                if (cont.isActive) cont.resume(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
            }
        }
        ContextCompat.registerReceiver(context, receiver, IntentFilter(ACTION_USB_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED)
        cont.invokeOnCancellation { runCatching { context.unregisterReceiver(receiver) } }
        // Mutable, so that the system can add the device and the answer to the intent.
        val intent = Intent(ACTION_USB_PERMISSION).setPackage(context.packageName)
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE))
    }

    companion object {
        private const val SONY_VENDOR_ID = 0x054C
        private const val ACTION_USB_PERMISSION = "com.torrafen.sonyalphacontrol.USB_PERMISSION"
    }
}
