/*
 * Holds one immutable snapshot of the camera's connection, exposure settings, lens, live view
 * frame, histograms and overlay toggles, with defaults that give a full state when it is built
 * with no arguments. Exposure values are kept as display-ready strings such as "1/250" and "f/5.6"
 * rather than numbers. Equality and hashing are written by hand so that the histogram arrays do
 * not affect either.
 */
package com.torrafen.sonyalphacontrol.ui.screens.liveview

import android.graphics.Bitmap

/**
 * Every field has a default, so copy() can change any subset, such as only iso or only
 * liveViewFrame.
 */
data class CameraState(
    val isConnected: Boolean = false,
    val isRecording: Boolean = false,
    val shootMode: String = "M",
    val focusMode: String = "AF-C",
    val shutterSpeed: String = "1/250",
    val aperture: String = "f/5.6",
    val iso: String = "400",
    val isoAuto: Boolean = false,
    val exposureComp: String = "+0.0",
    val batteryPercent: Int = 100,
    val storageInfo: String = "128GB",
    val lensName: String = "24-240mm f/3.5-6.3 OSS",
    val focalLength: Int = 50,
    val liveViewFrame: Bitmap? = null,
    val liveViewActive: Boolean = false,
    val histogramR: FloatArray = FloatArray(64),
    val histogramG: FloatArray = FloatArray(64),
    val histogramB: FloatArray = FloatArray(64),
    val showGrid: Boolean = true,
    val showHistogram: Boolean = true,
    val showPeaking: Boolean = false,
    val showZebras: Boolean = false,
    val showSweetSpot: Boolean = true,
    val showStabilization: Boolean = true,
    val dualShutterActive: Int = 0,
    val recordTimecode: String = "00:00:00:00",
    val focusAreaType: String = "WIDE",
    val whiteBalance: String = "AWB",
    val driveMode: String = "Single"
) {
    // Histograms are left out of equality; the live view frame is compared by identity.
    override fun equals(other: Any?): Boolean {
        // Same instance: equal without comparing any field.
        if (this === other) return true
        // Anything that is not a CameraState, including null, is unequal.
        if (other !is CameraState) return false
        // The three histogram arrays are not compared, so two states that differ only in histogram
        // contents are equal. A new Bitmap instance makes the states unequal even if its pixels
        // match.
        return isConnected == other.isConnected &&
            isRecording == other.isRecording &&
            shootMode == other.shootMode &&
            focusMode == other.focusMode &&
            shutterSpeed == other.shutterSpeed &&
            aperture == other.aperture &&
            iso == other.iso &&
            isoAuto == other.isoAuto &&
            exposureComp == other.exposureComp &&
            batteryPercent == other.batteryPercent &&
            storageInfo == other.storageInfo &&
            lensName == other.lensName &&
            focalLength == other.focalLength &&
            liveViewActive == other.liveViewActive &&
            liveViewFrame === other.liveViewFrame &&
            showGrid == other.showGrid &&
            showHistogram == other.showHistogram &&
            showPeaking == other.showPeaking &&
            showZebras == other.showZebras &&
            showSweetSpot == other.showSweetSpot &&
            showStabilization == other.showStabilization &&
            dualShutterActive == other.dualShutterActive &&
            recordTimecode == other.recordTimecode &&
            focusAreaType == other.focusAreaType &&
            whiteBalance == other.whiteBalance &&
            driveMode == other.driveMode
    }

    // Hashes only a subset of the fields compared in equals.
    override fun hashCode(): Int {
        // All six hashed fields are also compared in equals, so equal states always hash equally.
        // States that differ only in an unhashed field, such as aperture, share a hash.
        var result = shutterSpeed.hashCode()
        result = result * 31 + iso.hashCode()
        result = result * 31 + showGrid.hashCode()
        result = result * 31 + showPeaking.hashCode()
        result = result * 31 + showZebras.hashCode()
        // The Int is added unchanged, so dualShutterActive 1 instead of 0 raises the result by
        // exactly 1.
        result = result * 31 + dualShutterActive
        return result
    }
}
