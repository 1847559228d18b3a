/*
 * Shows the camera connection that ConnectionViewModel publishes, with four actions beneath it.
 * The connection status picks one colour, which the top bar uses for both its dot and its status
 * name. An error box, the latest USB diagnostic and a table of camera details scroll in the
 * middle. CONNECT and DISCONNECT only call the view model, while the text returned by the
 * diagnostic is held on this screen. OPEN LIVE VIEW calls onConnected directly, whatever the
 * status. InfoRow and ActionButton are the row and button layouts the screen repeats.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.ui.theme.error
import com.torrafen.sonyalphacontrol.ui.theme.hudAmber
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.onPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLowest
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim

/**
 * Camera connection: the state the view model publishes, the USB diagnostic, and the way on to
 * Live view (which also runs without a session, in UI mode only).
 */
@Composable
fun ConnectionScreen(onConnected: () -> Unit, viewModel: ConnectionViewModel = hiltViewModel()) {
    // The screen recomposes on every new uiState from the view model, and all fields below come
    // from that one value.
    val state by viewModel.uiState.collectAsState()
    // The diagnostic is run on demand and kept until the next run.
    var diagnostic by remember { mutableStateOf<String?>(null) }
    // Because this when is used as an expression, it has to cover every status, so a new status
    // value will not compile until it gets a colour here.
    val statusColor = when (state.connectionStatus) {
        ConnectionStatus.CONNECTED -> hudGreen
        ConnectionStatus.CONNECTING -> hudAmber
        ConnectionStatus.DISCONNECTED -> outline
    }

    Column(Modifier.fillMaxSize().background(surfaceDim)) {
        // Top bar
        Row(
            Modifier.fillMaxWidth().height(44.dp).background(surfaceContainerLowest).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Text("CAMERA CONNECTION", color = onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(statusColor))
                // The raw enum name is the label, so the text reads CONNECTED, CONNECTING or
                // DISCONNECTED in the matching colour.
                Text(state.connectionStatus.name, color = statusColor, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            }
        }

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The error box appears only while errorMessage is non-null, and it sits above the
            // diagnostic.
            state.errorMessage?.let {
                Text(it, color = error, fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                    modifier = Modifier.fillMaxWidth().background(error.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).padding(12.dp))
            }

            // The diagnostic is held with remember, so the text survives recomposition but not a
            // new composition of the screen. It stays null, and takes no space, until the first
            // diagnostic run.
            diagnostic?.let {
                Text(it, color = onSurface.copy(alpha = 0.8f), fontSize = 10.sp, lineHeight = 14.sp, fontFamily = FontFamily.Monospace,
                    modifier = Modifier.fillMaxWidth().background(surfaceContainerLowest, RoundedCornerShape(8.dp)).padding(12.dp))
            }

            // Camera details; a field the camera has not reported shows a dash.
            Column(
                Modifier.fillMaxWidth().background(surfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                InfoRow("MODEL", state.model)
                InfoRow("FIRMWARE", state.firmwareVersion)
                InfoRow("LENS", state.lensName)
                InfoRow("STORAGE", state.storageInfo)
                // A null level stays null, so the row shows a dash; a level of 80 becomes "80%".
                InfoRow("BATTERY", state.batteryLevel?.let { "$it%" })
                InfoRow("MODE", state.cameraMode)
                InfoRow("PTP", state.statusMessage)
            }
        }

        // Actions stay pinned below the scrolling details.
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Weight 1f on each of the four buttons splits the row into equal widths.
            ActionButton("CONNECT", surfaceContainerHigh, onSurface, Modifier.weight(1f)) { viewModel.connectCamera() }
            ActionButton("DISCONNECT", surfaceContainerHigh, onSurface, Modifier.weight(1f)) { viewModel.disconnectCamera() }
            // runDiagnostic is called inside the click handler and its return value replaces the
            // previous text, so the call has to finish before the screen shows the result.
            ActionButton("USB DIAGNOSTIC", surfaceContainerHigh, onSurface, Modifier.weight(1f)) { diagnostic = viewModel.runDiagnostic() }
            // There is no connection check here; the callback runs even while disconnected.
            ActionButton("OPEN LIVE VIEW", primaryContainer, onPrimaryFixed, Modifier.weight(1f), onConnected)
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String?) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = outline, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        // A null value shows an em dash, so a missing camera detail still keeps its row.
        Text(value ?: "—", color = onSurface, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
    }
}

@Composable
private fun ActionButton(text: String, background: Color, content: Color, modifier: Modifier, onClick: () -> Unit) {
    // clip comes first so the fill and the click ripple keep the rounded corners. padding comes
    // after clickable so the padded area is tappable too.
    Box(
        modifier.clip(RoundedCornerShape(8.dp)).background(background).clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = content, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}
