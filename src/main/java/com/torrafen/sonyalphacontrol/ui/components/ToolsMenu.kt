/*
 * Shows a full-screen overlay with a "TOOLS" heading above a three-column grid of eleven tool
 * cells, each pairing an icon and label with one of the callbacks passed in. Tapping the dimmed
 * backdrop calls onDismiss, while a tap on a cell goes to that cell's own clickable and calls only
 * its tool's callback, so the menu closes on a tool tap only if that callback closes it. The menu
 * keeps no state; whether it is shown is up to the caller.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BurstMode
import androidx.compose.material.icons.outlined.CenterFocusStrong
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Lens
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.HudCyan
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceDim

/**
 * The last six callbacks default to empty lambdas, so a caller that omits them still gets those
 * cells, but tapping them does nothing.
 */
@Composable
fun ToolsMenu(
    onDismiss: () -> Unit,
    onFocusStack: () -> Unit,
    onTimelapse: () -> Unit,
    onBracketing: () -> Unit,
    onLensHud: () -> Unit,
    onTransfer: () -> Unit,
    onFocalBracket: () -> Unit = {},
    onPseudoMacro: () -> Unit = {},
    onDollyZoom: () -> Unit = {},
    onAstro: () -> Unit = {},
    onMonitor: () -> Unit = {},
    onScripting: () -> Unit = {}
) {
    // List order is grid order, filled row by row: eleven items in three columns give four rows,
    // the last holding only MONITOR and SCRIPTING. The "\n" in each label splits it over two
    // lines; ASTRO alone stays on one. Icons are reused across tools.
    val tools = listOf(
        ToolItem("FOCUS\nSTACK", Icons.Outlined.CenterFocusStrong, onFocusStack),
        ToolItem("TIME\nLAPSE", Icons.Outlined.Timer, onTimelapse),
        ToolItem("BRACK\nETING", Icons.Outlined.BurstMode, onBracketing),
        ToolItem("LENS\nHUD", Icons.Outlined.Lens, onLensHud),
        ToolItem("TRANS\nFER", Icons.Outlined.Download, onTransfer),
        ToolItem("FOCAL\nBRACKET", Icons.Outlined.BurstMode, onFocalBracket),
        ToolItem("PSEUDO\nMACRO", Icons.Outlined.CenterFocusStrong, onPseudoMacro),
        ToolItem("DOLLY\nZOOM", Icons.Outlined.Timer, onDollyZoom),
        ToolItem("ASTRO", Icons.Outlined.Lens, onAstro),
        ToolItem("MONI\nTOR", Icons.Outlined.Download, onMonitor),
        ToolItem("SCRIP\nTING", Icons.Outlined.BurstMode, onScripting),
    )

    // The backdrop is nearly opaque at alpha 0.95, and its clickable catches taps that fall
    // outside the cells, such as on the heading.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SurfaceDim.copy(alpha = 0.95f))
            .clickable { onDismiss() },
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "TOOLS",
                color = Outline,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 4.sp
            )

            // Column width is derived from the space left after padding and gaps, e.g. a 360dp
            // width gives (360 − 64 − 2×12) / 3 ≈ 90.7dp per cell.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(tools) { tool -> ToolCell(tool) }
            }
        }
    }
}

/**
 * One grid cell: the tool's icon over its label. The whole cell takes the tap and calls the tool's
 * onClick.
 */
@Composable
private fun ToolCell(tool: ToolItem) {
    // Clip comes before background so the fill gets rounded corners, and clickable comes before
    // padding so the padding is part of the touch area.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(SurfaceContainerHigh)
            .clickable(onClick = tool.onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No content description is set, since the label text below already names the tool.
        Icon(imageVector = tool.icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = HudCyan)
        // Centred alignment keeps both halves of a split label lined up under the icon.
        Text(
            text = tool.label,
            color = HudCyan,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center
        )
    }
}
