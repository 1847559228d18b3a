/*
 * Shows a setup screen for focal bracketing: a scrollable list of focal-length steps, a short
 * estimate, and a start button pinned at the bottom. Everything shown comes from the state that
 * FocalBracketViewModel exposes. Taps go back to that view model: a tap on a row calls toggleStep
 * with the row index, and a tap on the button calls startBracketing or stopBracketing. Each new
 * state it emits redraws the screen.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focalbracket

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.onPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.outlineVariant
import com.torrafen.sonyalphacontrol.ui.theme.primary
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLowest
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim

/** Focal bracketing setup and execution. */
@Composable
fun FocalBracketScreen(onBack: () -> Unit, viewModel: FocalBracketViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen whenever the view model emits a new state, so fbState
    // is always the most recent value seen at composition time.
    val fbState by viewModel.state.collectAsState()
    // This one list drives the step rows, the count in the header sentence and the time estimate
    // in the info panel.
    val steps = fbState.steps

    // The inner content column takes weight(1f), so it fills whatever height the top bar and
    // button leave and scrolls on its own, while the button stays fixed below it.
    Column(Modifier.fillMaxSize().background(surfaceDim)) {
        // Top bar
        Row(Modifier.fillMaxWidth().height(44.dp).background(surfaceContainerLowest).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back button only calls onBack and changes no bracketing state.
            IconButton(onClick = onBack) { Icon(Icons.Filled.PlayArrow, null) }
            Text("FOCAL BRACKETING", fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
        }

        // Content
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start) {

            // Only enabled steps are counted, and the same count sets the panel's estimate at two
            // seconds per step. For example, 3 of 5 enabled steps gives "at 3 focal lengths" and
            // "~6s".
            Text("Capture the same scene at ${steps.count { it.enabled }} focal lengths automatically.", color = onSurface.copy(alpha = 0.7f), fontSize = 12.sp)

            // The list index i is passed to toggleStep, so the order here must match the order of
            // the view model's step list.
            steps.forEachIndexed { i, step ->
                val isSelected = step.enabled
                // A step counts as selected exactly when it is enabled, and disabled steps get a
                // faint, mostly transparent background.
                val bgColor = if (isSelected) surfaceContainerLow else surfaceContainerHigh.copy(alpha = 0.3f)
                // The sweet-spot check looks only at the focal length, so it does not depend on
                // whether the step is enabled.
                val isRecommended = Sel24240Profile.isInSweetSpot(step.focalMm)

                // The whole row is one click target, and the green border appears only when a step
                // is both enabled and in the sweet spot.
                Row(
                    Modifier.fillMaxWidth()
                        .background(bgColor, RoundedCornerShape(8.dp))
                        .let { if (isSelected && isRecommended) it.border(1.dp, hudGreen.copy(alpha = 0.3f), RoundedCornerShape(8.dp)) else it }
                        .clickable { viewModel.toggleStep(i) }
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Radio circle
                        Box(
                            Modifier.size(20.dp).clip(CircleShape)
                                .background(if (isSelected) primaryContainer else surfaceContainerHigh)
                                .border(1.dp, if (isSelected) primaryContainer else outlineVariant, CircleShape))
                        // Stacks the focal length above a smaller line that holds the aperture and
                        // the field of view.
                        Column {
                            Text("${step.focalMm}mm", color = if (isSelected) onSurface else outline, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            // %.0f rounds the field of view to whole degrees, so 84.1 shows as
                            // "84°" and 83.5 shows as "84°".
                            Text("f/${step.maxAperture} • FoV %.0f°".format(step.fov), color = outline, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                        }
                    }
                    // The SWEET badge depends only on isRecommended, so disabled sweet-spot steps
                    // still show it, just without the border.
                    if (isRecommended) {
                        Text("SWEET", color = hudGreen, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.background(hudGreen.copy(alpha = 0.1f), RoundedCornerShape(2.dp)).padding(horizontal = 4.dp, vertical = 1.dp))
                    }
                }
            }

            // Info panel
            Text("The camera will zoom to each focal, wait for OSS stabilization (~500ms), then capture. Total: ~${steps.count { it.enabled } * 2}s.",
                 color = outline, fontSize = 10.sp, lineHeight = 14.sp,
                 modifier = Modifier.background(surfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp).fillMaxWidth())

            // This empty space lets the last items scroll clear of the area just above the start
            // button.
            Spacer(Modifier.height(80.dp))
        }

        // FAB - START
        Box(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 16.dp), contentAlignment = Alignment.Center) {
            // The click reads fbState.isRunning from the last recomposition and calls stop while
            // running, or start otherwise.
            Row(
                Modifier.clip(RoundedCornerShape(32.dp))
                    .background(Brush.linearGradient(colors = listOf(primary, primaryContainer)))
                    .clickable { if (fbState.isRunning) viewModel.stopBracketing() else viewModel.startBracketing() }
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and label stay the same in both states, and isRunning changes only what
                // a tap does.
                Icon(Icons.Filled.PlayArrow, null, tint = onPrimaryFixed, modifier = Modifier.size(24.dp))
                Text("START FOCAL BRACKET", color = onPrimaryFixed, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            }
        }
    }
}
