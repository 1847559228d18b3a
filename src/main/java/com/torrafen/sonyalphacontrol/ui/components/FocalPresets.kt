/*
 * Renders a card with a header showing the current focal length in millimetres and a row of
 * tappable preset buttons, each showing a focal length, an aperture and a label. The bar keeps no
 * state of its own: the caller passes currentFocal and handles onSelectPreset, so the highlight
 * moves only when the caller passes a new value. For each preset the bar computes one highlight
 * flag, and FocalPresetButton derives its colours, sweet-spot border and text tints from that flag
 * plus the preset's own fields.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.Secondary
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow

/**
 * Default quick-access focal length presets; aperture and sweet-spot values
 * use the defaults of [FocalPreset].
 */
val DEFAULT_FOCAL_PRESETS = listOf(
    FocalPreset(
        focalMm = 24,
        label = "WIDE"
    ),
    FocalPreset(
        focalMm = 35,
        label = "STREET"
    ),
    FocalPreset(
        focalMm = 50,
        label = "STANDARD"
    ),
    FocalPreset(
        focalMm = 85,
        label = "PORTRAIT"
    ),
    FocalPreset(
        focalMm = 135,
        label = "TELE"
    ),
    FocalPreset(
        focalMm = 240,
        label = "SUPER"
    ),
)

/**
 * Horizontal bar of quick-access focal lengths with visual sweet-spot indicators.
 * Highlights presets within 10 mm of the current focal length.
 *
 * @param currentFocal   The current focal length.
 * @param presets        Configurable list of preset focal lengths.
 * @param onSelectPreset Callback with the preset's focal length when the user taps a preset.
 */
@Composable
fun FocalPresetsBar(
    currentFocal: Int,
    presets: List<FocalPreset> = DEFAULT_FOCAL_PRESETS,
    onSelectPreset: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Rounded background is applied before padding, so the 12 dp inset sits inside the coloured
    // card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(SurfaceContainerLow, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = "FOCAL PRESETS",
                color = Outline,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            // Current focal indicator
            Text(
                "${currentFocal}mm",
                color = Secondary,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // Preset buttons row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Buttons appear in list order and each gets weight 1, so they share the row width
            // equally; an empty list leaves the row blank under the header.
            presets.forEach { preset ->
                val isActive = currentFocal == preset.focalMm
                // The difference must be strictly below 10. With currentFocal 30, both 24 (off by
                // 6) and 35 (off by 5) light up; with 40, 35 lights up but 50 (off by exactly 10)
                // does not.
                val isNear = kotlin.math.abs(currentFocal - preset.focalMm) < 10

                // The tap reports the preset's focal length rather than the preset itself, and it
                // does so whether or not the button is highlighted.
                FocalPresetButton(
                    preset = preset,
                    isActive = isActive || isNear,
                    onClick = { onSelectPreset(preset.focalMm) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Draws one preset as a clickable column; the single isActive flag drives every colour choice, so
 * an exact match and a nearby focal length look the same.
 */
@Composable
private fun FocalPresetButton(
    preset: FocalPreset,
    isActive: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val bgColor = when {
        isActive -> PrimaryContainer
        else -> SurfaceContainerHigh
    }
    val contentColor = when {
        isActive -> OnPrimaryFixed
        else -> OnSurface
    }
    // The faint green outline marks sweet-spot presets only while they are not highlighted; a
    // highlighted preset shows the filled container instead.
    val sweetSpotBorder = if (preset.inSweetSpot && !isActive) {
        Modifier.border(1.dp, HudGreen.copy(alpha = 0.3f), RoundedCornerShape(6.dp))
    } else Modifier

    // Clip comes first so the background and the tap ripple follow the rounded corners; clickable
    // precedes padding so the padded area is part of the touch target.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .then(sweetSpotBorder)
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = "${preset.focalMm}",
            color = contentColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center
        )
        // Aperture text is dimmed relative to the focal number, at 70 percent alpha when
        // highlighted and in the outline colour otherwise.
        Text(
            text = "f/${preset.maxAperture}",
            color = if (isActive) OnPrimaryFixed.copy(alpha = 0.7f) else Outline,
            fontSize = 8.sp,
            fontFamily = FontFamily.Monospace
        )
        // Label tint is chosen in priority order: highlighted first, then sweet spot in
        // translucent green, otherwise the outline colour.
        Text(
            text = preset.label,
            color = if (isActive) OnPrimaryFixed.copy(alpha = 0.6f)
                    else if (preset.inSweetSpot) HudGreen.copy(alpha = 0.7f)
                    else Outline,
            fontSize = 6.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
    }
}
