/*
 * Draws a camera viewfinder overlay in Compose from a single CameraState snapshot. HudOverlay
 * stacks layers in one full-size Box, and each optional layer is gated by a flag in that state.
 * The grid, focus square and histogram are drawn on Canvas in pixel units, while the badges and
 * the timecode are Row, Box and Text layouts. Nothing is remembered here, so each recomposition
 * rebuilds every layer from the state passed in, and flipping a flag adds or removes its layer on
 * the next composition. Later children of the Box draw above earlier ones.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.screens.liveview.CameraState
import com.torrafen.sonyalphacontrol.ui.theme.HudCyan
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.SecondaryContainer

/**
 * Viewfinder overlay HUD.
 *
 *  - Grid: Rule of Thirds (two vertical and two horizontal lines)
 *  - Focus point: square outline with edge tick marks at center
 *  - Sweet Spot: focal length range indicator
 *  - Stabilization: SteadyShot badge
 *  - Top-right: Record badge + timecode pill
 *  - Bottom-right: Mini histogram (feature-flagged)
 */
@Composable
fun HudOverlay(
    state: CameraState,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first and fillMaxSize is added after it, so the Center,
    // TopStart, TopEnd and BottomEnd alignments below resolve against the whole overlay area.
    Box(modifier = modifier.fillMaxSize()) {

        // ── Rule of Thirds Grid ──
        if (state.showGrid) {
            // Declared first in the Box, so the grid renders beneath the focus point, badges and
            // histogram.
            RuleOfThirdsGrid()
        }

        // ── Central Focus Point ──
        FocusPoint(modifier = Modifier.align(Alignment.Center))

        // ── Top-Left: Status badges ──
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // SteadyShot badge
            if (state.showStabilization) {
                // The badge Column is always composed at the top left, even when both flags are
                // off, but then it has no children and draws nothing.
                HudBadge(
                    text = "STEADYSHOT",
                    dotColor = HudGreen
                )
            }

            // Sweet Spot indicator (shown when focal length is 35-70mm)
            if (state.showSweetSpot && state.focalLength in 35..70) {
                // Both the flag and the range must hold, and the range is inclusive at both ends:
                // a focal length of 35 or 70 shows the label, while 34 or 71 hides it.
                Box(
                    modifier = Modifier
                        .background(HudGreen.copy(alpha = 0.7f), RoundedCornerShape(2.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = "SWEET SPOT",
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.5).sp
                    )
                }
            }
        }

        // ── Top-Right: Recording status ──
        if (state.isRecording) {
            // The REC badge and the timecode pill appear together, and only while isRecording is
            // true. recordTimecode is shown exactly as supplied, because no formatting happens
            // here.
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // REC badge
                Row(
                    modifier = Modifier
                        .background(PrimaryContainer, RoundedCornerShape(12.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The clip comes before the background, so the white fill is painted inside
                    // the circle and makes a round 6dp dot.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                    Text(
                        text = "REC",
                        color = OnPrimaryFixed,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    )
                }

                // Timecode pill
                Text(
                    text = state.recordTimecode,
                    modifier = Modifier
                        .background(
                            Color.Black.copy(alpha = 0.6f),
                            RoundedCornerShape(2.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = SecondaryContainer,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        // ── Bottom-Right: Mini Histogram (Feature-flagged) ──
        if (state.showHistogram) {
            // Only the histogramG array is passed, so this histogram draws that one array.
            MiniHistogram(
                histogramData = state.histogramG,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
            )
        }
    }
}

/**
 * Rule of Thirds grid drawn with Canvas.
 */
@Composable
private fun RuleOfThirdsGrid() {
    Canvas(modifier = Modifier.fillMaxSize()) {
        val gridColor = Color.White.copy(alpha = 0.2f)
        // The lines sit at one and two thirds of each side. For example, a 900 px wide canvas gets
        // vertical lines at x = 300 and x = 600.
        val thirdW = size.width / 3f
        val thirdH = size.height / 3f

        // Vertical lines
        drawLine(gridColor, Offset(thirdW, 0f), Offset(thirdW, size.height), strokeWidth = 0.5f)
        // The stroke width of 0.5f is in pixels, not dp, so the on-screen thickness depends on
        // display density.
        drawLine(gridColor, Offset(thirdW * 2, 0f), Offset(thirdW * 2, size.height), strokeWidth = 0.5f)

        // Horizontal lines
        drawLine(gridColor, Offset(0f, thirdH), Offset(size.width, thirdH), strokeWidth = 0.5f)
        drawLine(gridColor, Offset(0f, thirdH * 2), Offset(size.width, thirdH * 2), strokeWidth = 0.5f)
    }
}

/**
 * Central focus point indicator — square outline + tick marks from each edge.
 */
@Composable
private fun FocusPoint(modifier: Modifier = Modifier) {
    // The canvas is 48dp square, but inside the DrawScope, size, w and h are in pixels. The tick
    // length is taken from the width only, and that holds for both axes because the canvas is
    // square.
    Canvas(modifier = modifier.size(48.dp)) {
        val color = SecondaryContainer.copy(alpha = 0.8f)
        val w = size.width
        val h = size.height
        val strokeWidth = 1.5f

        // Square outline
        drawRect(
            color = color,
            topLeft = Offset.Zero,
            size = size,
            style = Stroke(width = strokeWidth)
        )

        // Tick marks from each edge toward the center
        val len = size.width * 0.15f
        // Each tick starts at the midpoint of one edge and runs 15% of the width inward. With a
        // 144 px canvas, the top tick runs from (72, 0) to (72, 21.6). The fourth positional
        // argument is the stroke width.
        drawLine(color, Offset(w / 2f, 0f), Offset(w / 2f, len), strokeWidth)
        drawLine(color, Offset(w / 2f, h - len), Offset(w / 2f, h), strokeWidth)
        drawLine(color, Offset(0f, h / 2f), Offset(len, h / 2f), strokeWidth)
        drawLine(color, Offset(w - len, h / 2f), Offset(w, h / 2f), strokeWidth)
    }
}

/**
 * HUD badge with colored dot and monospace text.
 */
@Composable
private fun HudBadge(text: String, dotColor: Color) {
    Row(
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(2.dp))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot is 5dp, clipped to a circle and filled with the caller's dotColor.
        Box(
            modifier = Modifier
                .size(5.dp)
                .clip(CircleShape)
                .background(dotColor)
        )
        // The caller's text is shown verbatim in white monospace, for example "STEADYSHOT".
        Text(
            text = text,
            color = Color.White,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.sp
        )
    }
}

/**
 * Mini histogram — 10 vertical bars sampled from the histogram data.
 */
@Composable
private fun MiniHistogram(
    histogramData: FloatArray = FloatArray(0),
    modifier: Modifier = Modifier
) {
    // Integer division spreads 10 samples across the data. For 256 bins, step = 25, so indices 0,
    // 25, …, 225 are read and the bins between samples are skipped. With fewer than 10 values the
    // fixed placeholder list is drawn, so an empty array still shows 10 bars.
    val bars = if (histogramData.size >= 10) {
        val step = histogramData.size / 10
        (0 until 10).map { i ->
            val idx = i * step
            if (idx in histogramData.indices) histogramData[idx] else 0f
        }
    } else {
        // Placeholder bars when there is not enough data
        listOf(0.2f, 0.45f, 0.8f, 0.6f, 0.3f, 0.15f, 0.4f, 0.7f, 0.5f, 0.25f)
    }

    // The background is applied before the padding, so it fills the full 96×48dp box, while the
    // 4dp padding shrinks the drawing area to 88×40dp.
    Canvas(
        modifier = modifier
            .size(width = 96.dp, height = 48.dp)
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
            .padding(4.dp)
    ) {
        // The bar width is the drawing width divided by the 10 bars. For example, 176 px gives
        // 17.6 px per bar, and subtracting 1f in the rectangle size leaves a 1 px gap between
        // bars.
        val barWidth = size.width / bars.size
        bars.forEachIndexed { index, magnitude ->
            val barHeight = size.height * magnitude
            // Each bar grows up from the bottom edge, because its top is size.height − barHeight,
            // with the magnitude taken as a fraction of the height: 0.5 fills half. The alpha
            // rises with the magnitude, from 0.4 at 0 to 0.8 at 1.
            drawRect(
                color = HudCyan.copy(alpha = 0.4f + magnitude * 0.4f),
                topLeft = Offset(index * barWidth, size.height - barHeight),
                size = Size(barWidth - 1f, barHeight)
            )
        }
    }
}
