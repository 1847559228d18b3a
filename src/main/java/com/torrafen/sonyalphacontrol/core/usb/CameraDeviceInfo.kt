package com.torrafen.sonyalphacontrol.core.usb

/**
 * Information about the connected camera.
 *
 * @param model         Camera model name (e.g. "ILCE-7M4", "SLT-A58")
 * @param firmwareVersion Firmware version string if available
 * @param lensName      Lens name if available
 * @param storageInfo   Storage/memory info if available
 * @param batteryLevel  Battery level if available
 */
data class CameraDeviceInfo(
    val model: String,
    val firmwareVersion: String? = null,
    val lensName: String? = null,
    val storageInfo: String? = null,
    val batteryLevel: Int? = null
)
