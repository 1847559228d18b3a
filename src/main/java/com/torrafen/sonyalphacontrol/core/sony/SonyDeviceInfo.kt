/*
 * Immutable camera identity record; model defaults to "Unknown" and the other two fields to null.
 */
package com.torrafen.sonyalphacontrol.core.sony

data class SonyDeviceInfo(
    val model: String = "Unknown",
    val firmwareVersion: String? = null,
    val serialNumber: String? = null
)
