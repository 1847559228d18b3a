package com.torrafen.sonyalphacontrol.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import com.torrafen.sonyalphacontrol.ui.theme.HudAmber
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Marks the strong edges of the frame, where a sharp focus gives steep luma steps between
 * neighbouring pixels. Edge points are found off the main thread and redrawn for each new frame.
 */
@Composable
fun FocusPeakingOverlay(
    bitmap: Bitmap?,
    modifier: Modifier = Modifier
) {
    var edgePoints by remember { mutableStateOf<List<Pair<Int, Int>>>(emptyList()) }

    LaunchedEffect(bitmap) {
        edgePoints = if (bitmap != null) {
            // The frame loop recycles this frame once the next one is decoded, so the scan
            // reads a copy taken here, on the main thread.
            val frame = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            withContext(Dispatchers.Default) { computePeakingPoints(frame) }
        } else {
            emptyList()
        }
    }

    if (bitmap == null || edgePoints.isEmpty()) return

    Canvas(modifier = modifier.fillMaxSize()) {
        // Points are in bitmap pixels; each marks a PEAKING_STEP square, scaled onto the canvas.
        val scaleX = size.width / bitmap.width
        val scaleY = size.height / bitmap.height
        edgePoints.forEach { (x, y) ->
            drawRect(
                color = HudAmber,
                topLeft = Offset(x * scaleX, y * scaleY),
                size = Size(PEAKING_STEP * scaleX / 2f, PEAKING_STEP * scaleY / 2f)
            )
        }
    }
}

/** Sampling step in pixels, in both axes. */
private const val PEAKING_STEP = 4

/** Sum of the horizontal and vertical luma steps (0..1020) above which a point is an edge. */
private const val PEAKING_THRESHOLD = 120

/**
 * Samples the frame every PEAKING_STEP pixels and keeps the points where the central differences
 * of Rec. 601 luma, |L(x+1) - L(x-1)| + |L(y+1) - L(y-1)|, exceed PEAKING_THRESHOLD. The outer
 * one-pixel border has no neighbours on one side and is never marked.
 */
internal fun computePeakingPoints(bitmap: Bitmap): List<Pair<Int, Int>> {
    val w = bitmap.width
    val h = bitmap.height
    val pixels = IntArray(w * h)
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

    fun luma(x: Int, y: Int): Int {
        val rgb = pixels[y * w + x]
        return (((rgb shr 16) and 0xFF) * 0.299f + ((rgb shr 8) and 0xFF) * 0.587f + (rgb and 0xFF) * 0.114f).toInt()
    }

    val points = mutableListOf<Pair<Int, Int>>()
    for (y in 1 until h - 1 step PEAKING_STEP) {
        for (x in 1 until w - 1 step PEAKING_STEP) {
            val gradient = abs(luma(x + 1, y) - luma(x - 1, y)) + abs(luma(x, y + 1) - luma(x, y - 1))
            if (gradient > PEAKING_THRESHOLD) points += x to y
        }
    }
    return points
}
