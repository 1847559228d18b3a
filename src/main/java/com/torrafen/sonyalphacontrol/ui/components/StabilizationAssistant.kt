/*
 * Rates the current shutter speed against the SEL24240 profile's stabilized minimum safe speed and
 * shows the result in two Compose views. evaluateStabilization is the only place the rating is
 * decided. Both StabilizationHudBadge and StabilizationDetailPanel call it with the same focal
 * length and shutter denominator, then ask Sel24240Profile for the minimum speeds they print. The
 * panel passes the stabilized and unstabilized minimums to SpeedCard tiles and to
 * StabilizationBar. No state is kept: every value is recomputed from the parameters on each
 * composition.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.theme.error
import com.torrafen.sonyalphacontrol.ui.theme.hudAmber
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.secondary
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow

/**
 * Stabilization Assistant — evaluates whether the current shutter speed
 * is sufficient given OSS+IBIS stabilization of the SEL24240.
 */

fun evaluateStabilization(
    focalMm: Int,
    currentShutterDenom: Float,
): StabilizationStatus {
    // Only the stabilized minimum drives the rating. Both the minimum and currentShutterDenom are
    // denominators of 1/x, so a larger value means a faster shutter.
    val withStab = Sel24240Profile.minSafeShutterSpeed(focalMm, withStabilization = true)

    // Branches are checked top-down with strict comparisons. If withStab were 15, then 31 rates
    // SAFE, 30 and 16 rate MARGINAL, and exactly 15 rates DANGER.
    return when {
        currentShutterDenom > withStab * 2 -> StabilizationStatus.SAFE
        currentShutterDenom > withStab -> StabilizationStatus.MARGINAL
        else -> StabilizationStatus.DANGER
    }
}

/** Minimal HUD badge */
@Composable
fun StabilizationHudBadge(
    focalMm: Int,
    currentShutterDenom: Float,
    modifier: Modifier = Modifier,
) {
    // The rating here always uses the stabilized minimum, whatever the next line prints.
    val status = evaluateStabilization(focalMm, currentShutterDenom)
    // Called without withStabilization, so the profile's default for that parameter applies. This
    // value is only displayed and does not affect the status.
    val minSafe = Sel24240Profile.minSafeShutterSpeed(focalMm)

    Row(
        modifier = modifier
            .background(
                color = Color.Black.copy(alpha = 0.5f),
                shape = RoundedCornerShape(2.dp),
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Status dot
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(status.color),
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "${status.label} • ${focalMm}mm",
                color = status.color,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
            // toInt truncates the fraction, so 62.7 shows as 1/62. coerceAtLeast(1) makes any
            // minimum below 1 print as 1/1 rather than 1/0.
            Text(
                text = "Min safe: 1/${minSafe.toInt().coerceAtLeast(1)}",
                color = outline,
                fontSize = 7.sp,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}

/** Full stabilization detail panel */
@Composable
fun StabilizationDetailPanel(
    focalMm: Int,
    currentShutterDenom: Float,
    modifier: Modifier = Modifier,
) {
    // Computed the same way as in the badge, so both views agree on the status for the same
    // inputs.
    val status = evaluateStabilization(focalMm, currentShutterDenom)
    // The positional true and false map to the withStabilization parameter, so the order of the
    // next two calls matters.
    val minSafeStab = Sel24240Profile.minSafeShutterSpeed(focalMm, true)
    // The unstabilized minimum appears in the first card and sets the bar's scale.
    val minSafeNoStab = Sel24240Profile.minSafeShutterSpeed(focalMm, false)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceContainerLow, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "STABILIZATION ASSISTANT",
                color = outline,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(status.color),
                )
                Text(
                    text = status.label,
                    color = status.color,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Speed comparison row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Cards run from no stabilization, to stabilization, to current, so a reader can
            // compare the current shutter against both minimums.
            SpeedCard(
                label = "WITHOUT\nOSS+IBIS",
                value = "1/${minSafeNoStab.toInt()}",
                valueColor = outline,
            )
            SpeedCard(
                label = "WITH\nOSS+IBIS",
                value = "1/${minSafeStab.toInt().coerceAtLeast(1)}",
                valueColor = secondary,
            )
            SpeedCard(
                label = "CURRENT\nSHUTTER",
                value = "1/${currentShutterDenom.toInt()}",
                valueColor = status.color,
            )
        }

        // Visual bar showing current vs needed
        StabilizationBar(
            minSafe = minSafeStab,
            current = currentShutterDenom,
            minNoStab = minSafeNoStab,
        )

        // Info text
        Text(
            text = "OSS (lens) + IBIS (body) = ~5 stops compensation",
            color = outline.copy(alpha = 0.6f),
            fontSize = 8.sp,
        )
    }
}

/**
 * Draws one labelled tile: a small centered label that may contain a newline, with a larger
 * monospace value in the given color beneath it.
 */
@Composable
private fun SpeedCard(
    label: String,
    value: String,
    valueColor: Color,
) {
    Column(
        modifier = Modifier
            .background(surfaceContainerHigh, RoundedCornerShape(4.dp))
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = label,
            color = outline,
            fontSize = 7.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 9.sp,
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * Draws a fixed four-band strip with a marker whose horizontal position is the current shutter
 * denominator scaled against twice minNoStab.
 */
@Composable
private fun StabilizationBar(
    minSafe: Float,
    current: Float,
    minNoStab: Float,
) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(12.dp)
            .clip(RoundedCornerShape(2.dp)),
    ) {
        // The right end of the bar stands for twice the unstabilized minimum. If minNoStab were
        // 240, the full width would equal 1/480.
        val maxSpeed = minNoStab * 2
        // The bands are fixed quarters of the width and do not move with the computed minimums.
        val segmentWidth = size.width / 4

        // Background segments: slow speeds on the left are risky, fast ones on the right are safe
        val segmentColors = listOf(
            error.copy(alpha = 0.2f),
            hudAmber.copy(alpha = 0.3f),
            hudGreen.copy(alpha = 0.4f),
            hudGreen,
        )
        // Each band is 2 px narrower than its slot, which leaves a thin gap before the next band.
        segmentColors.forEachIndexed { i, color ->
            drawRect(
                color = color,
                topLeft = Offset(i * segmentWidth, 0f),
                size = Size(
                    segmentWidth - 2f,
                    size.height,
                ),
            )
        }

        // Current position marker
        val currentNorm = (current / maxSpeed).coerceIn(0f, 1f)
        // With maxSpeed 480 and current 120, currentNorm is 0.25, so the marker sits at the
        // boundary between the first and second bands. Values at or above 480 stay pinned at the
        // right edge.
        val markerX = currentNorm * size.width
        // The radius is 6 px on a bar 12 dp high and clipped, so part of the circle can be cut off
        // at the ends and at the top and bottom.
        drawCircle(
            color = primaryContainer,
            radius = 6f,
            center = Offset(markerX, size.height / 2),
        )
    }
}
