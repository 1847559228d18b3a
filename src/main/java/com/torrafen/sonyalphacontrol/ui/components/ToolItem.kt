package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Model for a tool item.
 */
data class ToolItem(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
