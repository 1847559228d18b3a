/*
 * Renders a settings panel for a variable-aperture zoom: a header with an on/off switch and, when
 * enabled, a bar locating the current focal length within the lens's range plus three info cards.
 * ApertureCompensationPanel only reads ApertureCompensationState and computes nothing apart from
 * choosing the EV-loss colour. It passes focalLength to ApertureCurveBar and preformatted strings
 * to CompInfoCard. The switch only reports taps through onToggleEnabled, so the caller must change
 * state.enabled for the panel to change.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoFixHigh
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.theme.error
import com.torrafen.sonyalphacontrol.ui.theme.hudAmber
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.onPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.secondary
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow

// ─── Aperture Compensation Panel ──────────────────────────────────────────────
// Shows live max-aperture compensation curve + exposure adjustment suggestions

@Composable
fun ApertureCompensationPanel(
    state: ApertureCompensationState,
    onToggleEnabled: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The background is applied before the padding, so the rounded fill also covers the 12dp inner
    // margin around the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceContainerLow, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Header row: label + enable toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon and titles share one inner row, so SpaceBetween in the header places this group
            // at the start and the switch at the far end.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has a null content description because the title text next to it
                // already gives the label.
                Icon(
                    imageVector = Icons.Outlined.AutoFixHigh,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = primaryContainer
                )
                Column {
                    Text(
                        text = "AUTO APERTURE COMP.",
                        color = outline,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                    Text(
                        text = "SEL24240 variable f/3.5-6.3",
                        color = outline.copy(alpha = 0.6f),
                        fontSize = 8.sp
                    )
                }
            }
            // The new checked value passed to onCheckedChange is dropped. The switch stays at
            // state.enabled until the caller updates the state.
            Switch(
                checked = state.enabled,
                onCheckedChange = { onToggleEnabled() },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = onPrimaryFixed,
                    checkedTrackColor = primaryContainer,
                    uncheckedThumbColor = outline,
                    uncheckedTrackColor = surfaceContainerHigh
                )
            )
        }

        // When disabled, the bar and cards leave composition entirely, so only the header row
        // takes space.
        if (state.enabled) {
            // Aperture curve visualization — horizontal bar showing current focal length in range
            ApertureCurveBar(focalLength = state.focalLength)

            // Three-column info grid
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Max aperture at current FL
                CompInfoCard(
                    label = "MAX APERTURE",
                    value = "f/${state.currentMaxAperture}",
                    subtext = "@ ${state.focalLength}mm",
                    modifier = Modifier.weight(1f)
                )

                // EV loss vs 24mm
                CompInfoCard(
                    label = "EV LOSS",
                    value = String.format("%.1f", state.evLossFromWide),
                    subtext = "vs f/3.5 @ 24mm",
                    valueColor = when {
                        // Colour bands for EV loss: below 0.5 is green, from 0.5 up to below 1.2
                        // is amber, and 1.2 or more is the error colour. For example, 0.8 falls
                        // through the first test and matches the second, giving amber.
                        state.evLossFromWide < 0.5f -> hudGreen
                        state.evLossFromWide < 1.2f -> hudAmber
                        else -> error
                    },
                    modifier = Modifier.weight(1f)
                )

                // ISO adjust suggestion
                CompInfoCard(
                    label = "ISO ADJUST",
                    value = "ISO ${state.suggestedIso}",
                    subtext = state.suggestedIsoAdjust,
                    valueColor = secondary,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Draws a track, a filled span and a dot whose end position is the focal length's fraction of the
 * profile's focal range.
 */
@Composable
private fun ApertureCurveBar(focalLength: Int) {
    // The range bounds come from Sel24240Profile rather than from the state. The state supplies
    // only the current focal length.
    val minF = Sel24240Profile.MIN_FOCAL
    val maxF = Sel24240Profile.MAX_FOCAL

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .background(surfaceContainerHigh, RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // These values are computed inside the Row so that the weighted box below can use them.
        val totalRange = (maxF - minF).toFloat()
        // currentNorm is 0 at MIN_FOCAL and 1 at MAX_FOCAL. If the bounds were 24 and 240, a focal
        // length of 132 would give (132 − 24) / 216 = 0.5, so half the track fills. The dot's
        // start padding is maxWidth × currentNorm − 4dp, which centres the 8dp dot on the span's
        // end. In a 200dp box this gives 96dp, so the dot covers 96–104dp and is centred at 100dp.
        // The coerceIn keeps the dot fully inside the box at the extremes: 0dp at the wide end and
        // maxWidth − 8dp at the long end.
        val currentNorm = ((focalLength - minF).toFloat() / totalRange)

        // Takes all the row width left after the 4dp side padding. The filled span is sized as a
        // fraction of this box, and the dot is centred on the span's end within the box.
        BoxWithConstraints(modifier = Modifier.weight(1f).height(24.dp)) {
            // Background line
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(2.dp))
                    .background(outline.copy(alpha = 0.3f))
            )
            // Filled portion up to the current focal length
            Box(
                modifier = Modifier
                    .fillMaxWidth(currentNorm)
                    .height(3.dp)
                    .align(Alignment.CenterStart)
                    .clip(RoundedCornerShape(2.dp))
                    .background(primaryContainer)
            )
            // Current position dot
            Box(
                modifier = Modifier
                    .padding(start = (maxWidth * currentNorm - 4.dp).coerceIn(0.dp, maxWidth - 8.dp))
                    .size(8.dp)
                    .align(Alignment.CenterStart)
                    .clip(CircleShape)
                    .background(primaryContainer)
            )
        }
    }
}

/**
 * Renders a card with a small label, a large value and a faint subtext stacked top to bottom. The
 * caller's modifier is applied first, so the weight(1f) passed by the panel makes the three cards
 * share the row width equally.
 */
@Composable
private fun CompInfoCard(
    label: String,
    value: String,
    subtext: String,
    valueColor: Color = onSurface,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .background(surfaceContainerHigh, RoundedCornerShape(4.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = label,
            color = outline,
            fontSize = 7.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
        // The monospace font gives every digit the same width, so a value such as an ISO number
        // keeps a steady width as its digits change.
        Text(
            text = value,
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        // The subtext uses the same dimmed outline colour as the lens subtitle in the header, so
        // secondary text looks the same across the panel.
        Text(
            text = subtext,
            color = outline.copy(alpha = 0.6f),
            fontSize = 7.sp
        )
    }
}
