/*
 * Describes one file on the camera for the transfer screen, holding the file's own details beside
 * its download state and progress.
 */
package com.torrafen.sonyalphacontrol.ui.screens.transfer

data class CameraFile(
    val handle: Int,
    val filename: String,
    val size: Long,
    val width: Int,
    val height: Int,
    val isVideo: Boolean,
    val captureDate: String,
    val downloaded: Boolean = false,
    val downloading: Boolean = false,
    val progress: Float = 0f,
)
