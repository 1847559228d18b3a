package com.torrafen.sonyalphacontrol.ui.components

import android.graphics.Rect

/**
 * One subject found in a live view frame. The bounding box is in bitmap pixels; a null trackingId
 * means the detector does not follow the subject from frame to frame.
 */
data class DetectedSubject(
    val label: String,
    val confidence: Float,
    val boundingBox: Rect,
    val trackingId: Int?,
)
