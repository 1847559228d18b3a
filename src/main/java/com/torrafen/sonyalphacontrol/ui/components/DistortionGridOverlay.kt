package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile

/**
 * A grid of straight lines as the lens draws them at [focalLength]: bowed outward by barrel
 * distortion (negative %) and inward by pincushion (positive %). At 70 mm the lens has none and
 * the lines stay straight.
 */
@Composable
fun DistortionGridOverlay(
    focalLength: Int,
    modifier: Modifier = Modifier
) {
    // Radial model r' = r * (1 + k * r²), r normalised so the corner sits at 1: the corner moves by
    // exactly the profile's percentage, the centre not at all.
    val k = Sel24240Profile.distortion(focalLength) / 100f
    val color = Color.White.copy(alpha = 0.12f)

    Canvas(modifier = modifier.fillMaxSize()) {
        val cx = size.width / 2f
        val cy = size.height / 2f

        // Maps a point given in -1..1 on both axes to the canvas, after distortion.
        fun bend(nx: Float, ny: Float): Offset {
            val factor = 1f + k * (nx * nx + ny * ny) / 2f
            return Offset(cx + nx * factor * cx, cy + ny * factor * cy)
        }

        val lines = 6
        val segments = 24
        for (i in 0..lines) {
            val fixed = -1f + 2f * i / lines
            val vertical = Path()
            val horizontal = Path()
            for (s in 0..segments) {
                val t = -1f + 2f * s / segments
                val v = bend(fixed, t)
                val h = bend(t, fixed)
                if (s == 0) {
                    vertical.moveTo(v.x, v.y)
                    horizontal.moveTo(h.x, h.y)
                } else {
                    vertical.lineTo(v.x, v.y)
                    horizontal.lineTo(h.x, h.y)
                }
            }
            drawPath(vertical, color, style = Stroke(width = 1f))
            drawPath(horizontal, color, style = Stroke(width = 1f))
        }
    }
}
