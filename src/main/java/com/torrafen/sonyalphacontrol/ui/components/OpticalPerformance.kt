/*
 * Builds a compact panel of lens readouts for the SEL 24-240mm from the current focal length,
 * aperture and focus distance. The readouts come from Sel24240Profile, and the panel is rebuilt
 * from these three inputs on each recomposition, with no state of its own. OpticalPerformanceHud
 * derives every value first, then lays out a header with a quality badge, a row of OptDataItem
 * cells, the QualityZoneBar strip, and optional advice and warning boxes. buildRecommendation
 * supplies the advice text, and an empty result hides that box.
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.theme.error
import com.torrafen.sonyalphacontrol.ui.theme.hudAmber
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.secondary
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow

/**
 * Optical Performance HUD for SEL 24-240mm.
 *
 * Displays:
 * - Quality rating (EXCELLENT / GOOD / FAIR)
 * - Field of View angle
 * - Magnification ratio
 * - Minimum focus distance
 * - Optimal aperture recommendation
 * - Diffraction and macro warnings
 */
@Composable
fun OpticalPerformanceHud(
    focalMm: Int,
    aperture: Float,
    focusDistanceM: Float,
    modifier: Modifier = Modifier
) {
    val quality = Sel24240Profile.opticalQuality(focalMm)
    val inSweetSpot = Sel24240Profile.isInSweetSpot(focalMm)
    val maxAp = Sel24240Profile.maxAperture(focalMm)
    // The threshold is strict, so f/11 gives no diffraction warning and only apertures above 11,
    // such as f/13 or f/16, trigger it.
    val hasDiffraction = aperture > 11f
    val fov = Sel24240Profile.fieldOfViewHorizontal(focalMm)
    // The lens's 0.27x maximum is at the tele end: 240 mm gives 240/240 × 0.27 = 0.27x and 24 mm
    // gives 0.027x, so the value rises with focal length.
    val mag = focalMm.toFloat() / Sel24240Profile.MAX_FOCAL * Sel24240Profile.MAX_MAGNIFICATION
    val minFoc = Sel24240Profile.minFocusDistance(focalMm)
    // Within 1.5x of the minimum focus distance counts as macro range
    val isMacro = focusDistanceM <= 1.5f * minFoc

    // This `when` is used as a value and must cover every OpticalQuality constant. Adding a
    // constant to that enum therefore needs a colour branch here. The chosen colour also tints the
    // badge dot and the recommendation box.
    val qualityColor = when (quality) {
        Sel24240Profile.OpticalQuality.EXCELLENT -> hudGreen
        Sel24240Profile.OpticalQuality.GOOD -> hudAmber
        Sel24240Profile.OpticalQuality.FAIR -> error.copy(alpha = 0.8f)
    }

    // The caller's modifier is applied first, and then width, background and padding are added, so
    // callers can position the panel but can't drop its styling.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceContainerLow, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "OPTICAL PERFORMANCE",
                color = outline,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            // The dot and the label share qualityColor, so the badge always matches the quality
            // tier.
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(qualityColor))
                // The enum constant's `name` is shown verbatim, so renaming a constant changes the
                // on-screen label.
                Text(quality.name, color = qualityColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Data row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // FoV
            OptDataItem("FoV", String.format("%.1f°", fov))
            // Magnification
            OptDataItem("Mag", String.format("%.2fx", mag))
            // Min Focus
            OptDataItem("Min Focus", String.format("%.1fm", minFoc))
            // Max Aperture
            OptDataItem("Aperture", "f/${maxAp} max")
        }

        // Zone indicator
        QualityZoneBar(focalMm)

        // Recommendation
        val recommendation = buildRecommendation(focalMm, aperture, maxAp, hasDiffraction, inSweetSpot)
        // buildRecommendation returns an empty string when no case applies, and in that case no
        // box is drawn at all.
        if (recommendation.isNotEmpty()) {
            Text(
                recommendation,
                color = qualityColor,
                fontSize = 10.sp,
                lineHeight = 14.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(qualityColor.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
                    .padding(8.dp)
            )
        }

        // Warnings
        if (hasDiffraction) {
            // `toInt()` truncates the aperture, so f/13 shows as "f/13" and any fractional part is
            // dropped.
            Text(
                "⚠ Diffraction: f/${aperture.toInt()} degrades sharpness. Open to f/8-f/11 for best results.",
                color = error,
                fontSize = 9.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(error.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
                    .padding(8.dp)
            )
        }
        // The magnification shown here is the focal-length-derived value from above, not one
        // computed from focusDistanceM.
        if (isMacro) {
            val label = "MACRO ZONE — Max magnification: " + String.format("%.2fx", mag) + ". Focus stacking recommended."
            Text(
                label,
                color = secondary,
                fontSize = 9.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(secondary.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
                    .padding(8.dp)
            )
        }
    }
}

/**
 * Lays out one labelled readout as a centred label over a value. The label is upper-cased here, so
 * callers pass mixed case, and the value uses a monospace font so numbers keep a steady width.
 */
@Composable
private fun OptDataItem(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label.uppercase(), color = outline, fontSize = 7.sp, fontWeight = FontWeight.Bold)
        Text(value, color = onSurface, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Draws a strip mapping 24–240 mm linearly across the available width. It colours fixed
 * focal-length zones and marks currentFocal with a dot. The zone limits are written out here
 * rather than read from Sel24240Profile.
 */
@Composable
private fun QualityZoneBar(currentFocal: Int) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(16.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(surfaceContainerHigh)
    ) {
        // 240 − 24 gives a span of 216 mm, and every x position below is a fraction of this span.
        val totalRange = 240f - 24f
        val zones = listOf(
            Triple(24f, 28f, error.copy(alpha = 0.3f)),     // Wide edge penalty
            Triple(28f, 35f, hudAmber.copy(alpha = 0.3f)),  // Corner penalty starts
            Triple(35f, 70f, hudGreen.copy(alpha = 0.4f)),  // Sweet spot
            Triple(70f, 150f, hudAmber.copy(alpha = 0.3f)), // Moderate
            Triple(150f, 240f, error.copy(alpha = 0.3f))    // Tele degradation
        )
        for ((start, end, color) in zones) {
            // For the 35–70 zone, xStart is 11/216 ≈ 0.051 of the width and w is 35/216 ≈ 0.162 of
            // it. Adjacent zones share their endpoints, so the rectangles tile with no gaps.
            val xStart = ((start - 24f) / totalRange) * size.width
            val w = ((end - start) / totalRange) * size.width
            drawRect(
                color = color,
                topLeft = Offset(xStart, 0f),
                size = Size(w, size.height)
            )
        }

        // Current position
        val norm = (currentFocal - 24f) / totalRange
        // At 50 mm, norm = 26/216 ≈ 0.12. A focal length outside 24–240 puts the centre off the
        // strip, where the clip hides it. The radius is in pixels, not dp.
        drawCircle(
            color = primaryContainer,
            radius = 6f,
            center = Offset(size.width * norm, size.height / 2)
        )
    }
}

/**
 * Picks one advice line; the first matching branch wins. Because the sweet-spot checks come first,
 * the wide and tele cases apply only outside the sweet spot. Aperture is compared with maxAp by
 * exact float equality, so only an exact match counts as wide open.
 */
private fun buildRecommendation(
    focalMm: Int, aperture: Float, maxAp: Float,
    hasDiffraction: Boolean, inSweetSpot: Boolean
): String {
    return when {
        inSweetSpot && aperture == maxAp ->
            "Sweet spot! Close 1 stop to f/${(1 + aperture).toInt()} for sharper corners."
        inSweetSpot -> "In the sweet spot (35-70mm). Excellent sharpness."
        // This case applies at 28 mm or wider, and only when the aperture equals maxAp.
        focalMm <= 28 && aperture == maxAp ->
            "Wide angle — close to f/5.6-f/8 for better corner sharpness."
        // This case applies at 200 mm or longer, again only at maxAp. Focal lengths between 71 and
        // 199 mm get no recommendation.
        focalMm >= 200 && aperture == maxAp ->
            "Tele range softens. Close 1 stop if light allows."
        else -> ""
    }
}
