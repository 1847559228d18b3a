/*
 * Holds fixed integer codes for camera operations, device properties, shoot and focus mode values
 * and connection phases. Two helpers turn shoot and focus mode values into short labels and fall
 * back to "?" for any value not listed.
 */
package com.torrafen.sonyalphacontrol.core.sony

object SonyConstants {
    
    // Camera Operation Codes
    const val OC_SDIOConnect = 0x9201
    const val OC_GetSDIOExtDeviceInfo = 0x9202
    const val OC_GetAllDevicePropData = 0x9209
    const val OC_SetControlDeviceB = 0x9207
    const val OC_SetControlDeviceA = 0x9205
    const val OC_GetLiveViewImage = 0x9203
    
    // Device Property Codes
    const val DP_BatteryLevel = 0xD25B
    const val DP_ExposureComp = 0xD224
    const val DP_ShootMode = 0xD214
    const val DP_FocusMode = 0xD20C
    const val DP_FocusArea = 0xD22C
    const val DP_FocusAreaSpot = 0xD22D

    // Shoot mode values
    const val SHOOT_MODE_M = 0x00000001
    const val SHOOT_MODE_P = 0x00000002
    const val SHOOT_MODE_A = 0x00000003
    const val SHOOT_MODE_S = 0x00000004

    // More device property codes
    const val DP_ShutterSpeed = 0xD21C
    const val DP_FocalLength = 0xD22E
    const val DP_WhiteBalance = 0xD20E
    const val DP_FNumber = 0xD218
    const val DP_ISO = 0xD21E
    const val DP_FlashMode = 0xD208
    
    // Focus Modes
    const val FOCUS_MODE_MF = 0x0001
    const val FOCUS_MODE_AFS = 0x0002
    const val FOCUS_MODE_AFC = 0x8004
    const val FOCUS_MODE_DMF = 0x8005
    
    // Startup sequence phases
    val SDIO_CONNECT_PHASES = intArrayOf(0x00000001, 0x00000002, 0x00000003)
    
    // Live view and storage property codes
    const val DP_LiveViewStatus = 0xD221
    const val DP_StorageFree = 0xD22F

    // Helpers
    fun shootModeToString(value: Int): String = when (value) {
        SHOOT_MODE_M -> "M"
        SHOOT_MODE_P -> "P"
        SHOOT_MODE_A -> "A"
        SHOOT_MODE_S -> "S"
        else -> "?"
    }

    fun focusModeToString(value: Int): String = when (value) {
        FOCUS_MODE_MF -> "MF"
        FOCUS_MODE_AFS -> "AF-S"
        FOCUS_MODE_AFC -> "AF-C"
        FOCUS_MODE_DMF -> "DMF"
        else -> "?"
    }
}
