/*
 * Draws a fixed-width vertical strip of toggle buttons for the live-view overlay tools. Each
 * button reflects a Boolean the caller owns, and a tap only forwards to the matching callback. The
 * sidebar keeps no state of its own, so a button changes look only after the caller flips its flag
 * and recomposes. ToolButton holds the shared look for the active and inactive states.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CenterFocusStrong
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrafen.sonyalphacontrol.ui.theme.HudCyan
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow

/**
 * Vertical sidebar for toggling overlay tools (Focus Peaking, Grid, Histogram, Zebras).
 */
@Composable
fun ToolsSidebar(
    showGrid: Boolean,
    showHistogram: Boolean,
    showPeaking: Boolean,
    showZebras: Boolean = false,
    onToggleGrid: () -> Unit,
    onToggleHistogram: () -> Unit,
    onTogglePeaking: () -> Unit,
    onToggleZebras: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The strip is 64dp wide and fills the height, with a 90% opaque background. Its children
    // stack from the top with 16dp gaps.
    Column(
        modifier = modifier
            .width(64.dp)
            .fillMaxHeight()
            .background(SurfaceContainerLow.copy(alpha = 0.9f))
            .padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Section label
        Text(
            text = "T O O L S",
            color = HudCyan.copy(alpha = 0.5f),
            fontSize = 8.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 2.sp
        )

        // Buttons stack from top to bottom in this order: PEAK, GRID, HISTO, ZEBRA.
        ToolButton(
            icon = Icons.Outlined.CenterFocusStrong,
            label = "PEAK",
            isActive = showPeaking,
            onClick = onTogglePeaking
        )

        ToolButton(
            icon = Icons.Outlined.GridOn,
            label = "GRID",
            isActive = showGrid,
            onClick = onToggleGrid
        )

        ToolButton(
            icon = Icons.Outlined.BarChart,
            label = "HISTO",
            isActive = showHistogram,
            onClick = onToggleHistogram
        )

        // If the caller omits the zebra arguments, this button shows as inactive and a tap does
        // nothing.
        ToolButton(
            icon = Icons.Outlined.GridOn,
            label = "ZEBRA",
            isActive = showZebras,
            onClick = onToggleZebras
        )
    }
}

/**
 * Stateless: isActive comes only from the caller, and a click forwards to onClick without changing
 * anything here.
 */
@Composable
private fun ToolButton(
    icon: ImageVector,
    label: String,
    isActive: Boolean,
    onClick: () -> Unit
) {
    // Alpha 0f makes the inactive fill fully transparent, so only the sidebar's own background
    // shows behind an inactive button.
    val bgColor = if (isActive) PrimaryContainer else SurfaceContainerLow.copy(alpha = 0f)
    // One colour tints both the icon and the label, so they always switch together.
    val contentColor = if (isActive) OnPrimaryFixed else HudCyan.copy(alpha = 0.6f)

    // The clip comes before background and clickable, so the fill and the press ripple both get
    // rounded corners. The padding comes after clickable, so the 8dp inset is still part of the
    // touch area.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label doubles as the accessibility description, so screen readers announce the same
        // short name.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            tint = contentColor
        )
        // Active labels are bold, so the state shows even apart from the colour change.
        Text(
            text = label,
            color = contentColor,
            fontSize = 7.sp,
            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
            letterSpacing = 1.sp
        )
    }
}
