/*
 * Lays out the live view's top status strip from plain values the caller supplies; it keeps no
 * state and takes no taps. One connection flag picks both the dot's colour and its label, green
 * with USB when connected, the error colour with OFFLINE otherwise. The device name takes the
 * spare width in the middle, so battery and storage always sit at the right edge.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.Error
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.monoFamily

/**
 * Top bar of the live view, 44 dp high: link state and device name on the left, battery and
 * storage on the right.
 */
@Composable
fun StatusBar(
    isConnected: Boolean,
    deviceName: String,
    batteryLevel: Int,
    storageInfo: String,
    modifier: Modifier = Modifier
) {
    // The 12 dp spacing sets every gap between the five children; the weighted name absorbs
    // whatever width remains.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(SurfaceContainerLow.copy(alpha = 0.9f))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot is clipped to a circle before it is filled, so it draws as an 8 dp round light.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(if (isConnected) HudGreen else Error)
        )
        // The only link label is USB; there is no other transport shown.
        Text(
            text = if (isConnected) "USB" else "OFFLINE",
            color = if (isConnected) HudGreen else Error,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
        // weight(1f) gives the name all spare width; when space is short, the name is what gets
        // squeezed.
        Text(
            text = deviceName,
            color = OnSurface,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f)
        )
        // The level is printed as given with no clamping: 72 reads BAT 72%.
        Text(
            text = "BAT $batteryLevel%",
            color = Outline,
            fontSize = 11.sp,
            fontFamily = monoFamily
        )
        // The storage text is shown verbatim, in the same monospace as the battery figure.
        Text(
            text = storageInfo,
            color = Outline,
            fontSize = 11.sp,
            fontFamily = monoFamily
        )
    }
}
