/*
 * Draws a panel with two side-by-side cards for shutter presets A and B, using Jetpack Compose.
 * The panel holds no state of its own. The caller supplies `activePreset` and receives the chosen
 * index through the callbacks: 0 for A and 1 for B. `PresetCard` draws one preset and picks its
 * colours from `isActive`. It passes each of the three exposure values to `PresetValue`, which
 * draws a caption above the value.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.onPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.outlineVariant
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.secondary
import com.torrafen.sonyalphacontrol.ui.theme.secondaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow

/**
 * Only 0 and 1 are matched against `activePreset`. Any other value, such as -1 or 2, leaves both
 * cards drawn as inactive. A tap calls `onSelectPreset` with the card's index, and a long press
 * calls `onEditPreset` with it.
 */
@Composable
fun DualShutterPanel(
    presetA: ShutterPreset,
    presetB: ShutterPreset,
    activePreset: Int,
    onSelectPreset: (Int) -> Unit,
    onEditPreset: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The background is applied before the padding, so the rounded 8.dp fill also covers the 12.dp
    // padding area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(surfaceContainerLow, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "DUAL SHUTTER",
                color = outline,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            // This hint text has no click handler of its own. Only the cards below respond to taps
            // and long presses.
            Text(
                text = "TAP TO SWITCH",
                color = primaryContainer,
                fontSize = 8.sp
            )
        }

        // Both cards take `weight(1f)`, so they split the width left after the 8.dp gap equally.
        // Top alignment keeps them level even when one card is taller, for example because of a
        // longer focus mode string.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            PresetCard(
                preset = presetA,
                label = "A",
                isActive = activePreset == 0,
                onClick = { onSelectPreset(0) },
                onEdit = { onEditPreset(0) },
                modifier = Modifier.weight(1f)
            )
            PresetCard(
                preset = presetB,
                label = "B",
                isActive = activePreset == 1,
                onClick = { onSelectPreset(1) },
                onEdit = { onEditPreset(1) },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * One preset card: a tap selects it and a long press edits it. It uses the same 6.dp shape for
 * clip and border so the corners match.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PresetCard(
    preset: ShutterPreset,
    label: String,
    isActive: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // When inactive, the border is `outlineVariant` at 30% alpha. When active, the fill is
    // `primaryContainer` at only 10% alpha, so the panel colour shows through behind the card.
    val borderColor = if (isActive) primaryContainer else outlineVariant.copy(alpha = 0.3f)
    val bgColor = if (isActive) primaryContainer.copy(alpha = 0.1f) else surfaceContainerHigh

    // Modifier order matters here. Clipping first keeps the background and the press ripple inside
    // the rounded corners. Placing `combinedClickable` before the padding makes the whole card,
    // padding included, the touch target.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .border(2.dp, borderColor, RoundedCornerShape(6.dp))
            .combinedClickable(onClick = onClick, onLongClick = onEdit)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The letter badge inverts with selection. Active uses a `primaryContainer` fill
                // with `onPrimaryFixed` text, and inactive uses an `outline` fill with `onSurface`
                // text.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (isActive) primaryContainer else outline)
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = label,
                        color = if (isActive) onPrimaryFixed else onSurface,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                // The preset name is shown as given. No truncation or max-lines limit is set, so a
                // long name can wrap and make this card taller than the other.
                Text(
                    text = preset.name,
                    color = if (isActive) onSurface else outline,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // Settings values
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // `SpaceBetween` pushes the first value to the left edge and the last to the right
            // edge, with the middle one centred in the space between them. The values are
            // displayed exactly as the strings stored in the preset, with no formatting applied
            // here.
            PresetValue("SS", preset.shutterSpeed, isActive)
            PresetValue("f/", preset.aperture, isActive)
            PresetValue("ISO", preset.iso, isActive)
        }

        // Focus mode
        Text(
            text = preset.focusMode,
            color = if (isActive) secondaryContainer else outline,
            fontSize = 8.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * A 7.sp caption sits above a bold 12.sp monospace value. The caption always uses `outline`. The
 * value uses `secondary` when active and `onSurface` at 60% alpha when inactive, so the inactive
 * card's numbers appear dimmed.
 */
@Composable
private fun PresetValue(label: String, value: String, isActive: Boolean) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = outline,
            fontSize = 7.sp
        )
        Text(
            text = value,
            color = if (isActive) secondary else onSurface.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}
