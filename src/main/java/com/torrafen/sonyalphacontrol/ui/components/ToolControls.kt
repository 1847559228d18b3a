/*
 * Building blocks the tool screens compose from: a top bar, steppers, chip selectors, labelled
 * values, and the progress and start/stop rows of a run. None holds state; values come in as
 * parameters and every change goes back out through a callback, so the calling screen owns the
 * state and must recompose them with new values. ApertureStepper is the one with logic of its own:
 * it picks the neighbouring f-number from a fixed list with a 0.01 tolerance, so at f/5.6 minus
 * gives f/5 and plus gives f/6.3, at f/5.3 it gives f/5 and f/5.6, and at f/3.5 minus finds no
 * stop and makes no call. Stepper, ChipSelector and RunProgress share the same rounded card look.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.Primary
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.Secondary
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLowest

// Controls shared by the tool screens.

/** The 44dp top bar: back, the screen's title, and an optional monospace detail at the right. */
@Composable
fun ToolTopBar(title: String, onBack: () -> Unit, detail: String? = null) {
    // SpaceBetween keeps back and title together at the left and the detail at the right edge.
    Row(Modifier.fillMaxWidth().height(44.dp).background(SurfaceContainerLowest).padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The auto-mirrored arrow points the other way in right-to-left layouts.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
        }
        // With a null detail nothing is added at all, rather than an empty text.
        if (detail != null) Text(detail, color = Secondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
    }
}

/** A labelled value with − and + buttons either side of it, and an optional hint under the label. */
@Composable
fun Stepper(label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit, hint: String? = null) {
    // The card background is drawn with the shape rather than clipped, so only the fill is
    // rounded.
    Row(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text(label, color = Outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            // The hint is dimmed to 60% of the label colour; with a null hint the label sits alone
            // in the column.
            if (hint != null) Text(hint, color = Outline.copy(alpha = 0.6f), fontSize = 8.sp, fontFamily = FontFamily.Monospace)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The minus is the Unicode minus sign, matching the width of the plus.
            StepButton("−", onMinus)
            // The stepper never changes the value itself; it only calls onMinus or onPlus, and the
            // new value shows once the caller passes it back.
            Text(value, color = OnSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            StepButton("+", onPlus)
        }
    }
}

/** Third-stop f-numbers the aperture −/+ buttons step through; the view model clamps to the lens. */
private val APERTURE_STOPS = listOf(3.5f, 4f, 4.5f, 5f, 5.6f, 6.3f, 7.1f, 8f, 9f, 10f, 11f, 13f, 14f, 16f, 18f, 20f, 22f)

/** The APERTURE stepper: −/+ move to the neighbouring stop of [APERTURE_STOPS]. */
@Composable
fun ApertureStepper(aperture: Float, onSetAperture: (Float) -> Unit, hint: String? = null) =
    Stepper("APERTURE", "f/%.1f".format(aperture), hint = hint,
        onMinus = { APERTURE_STOPS.lastOrNull { it < aperture - 0.01f }?.let(onSetAperture) },
        onPlus = { APERTURE_STOPS.firstOrNull { it > aperture + 0.01f }?.let(onSetAperture) })

/** A labelled row of chips, the [selected] one highlighted; [compact] chips fit more in a row. */
@Composable
fun <T> ChipSelector(label: String, options: List<T>, selected: T, onSelect: (T) -> Unit, compact: Boolean = false, text: (T) -> String = { "$it" }) {
    // Options sit in a single row with no wrapping or scrolling, so a long list can run out of
    // width; compact trims the font and padding to fit more.
    Row(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each option is compared with selected by ==, so several equal options would all
            // highlight; a tap passes that option to onSelect.
            options.forEach { option ->
                val sel = option == selected
                // Order matters: clip, background, clickable, then padding, so the fill and the
                // ripple are rounded and the whole padded chip takes the tap.
                Text(text(option), color = if (sel) OnPrimaryFixed else Outline, fontSize = if (compact) 11.sp else 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
                    modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(if (sel) PrimaryContainer else SurfaceContainerHigh)
                        .clickable { onSelect(option) }.padding(horizontal = if (compact) 8.dp else 12.dp, vertical = 4.dp))
            }
        }
    }
}

@Composable
private fun StepButton(text: String, onClick: () -> Unit) {
    // The whole 32 dp square is the tap target, not just the glyph.
    Box(Modifier.size(32.dp).clip(RoundedCornerShape(4.dp)).background(SurfaceContainerHigh).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(text, color = PrimaryContainer, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/** A small label over a monospace value. */
@Composable
fun LabeledValue(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The same label-over-value stack as the live view readouts, with smaller values in
        // OnSurface.
        Text(label, color = Outline, fontSize = 7.sp, fontWeight = FontWeight.Bold)
        Text(value, color = OnSurface, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
    }
}

/** A run's status, "done / total" and a progress bar, with [content] under the bar. */
@Composable
fun RunProgress(status: String, completed: Boolean, done: Int, total: Int, content: @Composable () -> Unit = {}) {
    Column(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // The status turns green once completed is true; until then it uses the secondary
            // colour.
            Text(status, color = if (completed) HudGreen else Secondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // The counts are printed raw: done = 3 and total = 12 give 3 / 12.
            Text("$done / $total", color = OnSurface, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }
        // The fraction is computed in float, so 3 of 12 fills the bar to 0.25.
        LinearProgressIndicator(progress = { done.toFloat() / total }, modifier = Modifier.fillMaxWidth(), color = PrimaryContainer, trackColor = SurfaceContainerHigh)
        // The caller's content goes inside the same card, under the bar, with the same 6 dp
        // spacing.
        content()
    }
}

/** The START / STOP button of a run, and RESET beside it when there is [onReset]. */
@Composable
fun RunButtons(running: Boolean, startLabel: String, onStart: () -> Unit, onStop: () -> Unit, onReset: (() -> Unit)? = null) {
    // The main button and RESET are centred as a pair with 12 dp between them.
    Row(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically) {
        // One tap handler serves both states: onStop while running, onStart otherwise; the label
        // changes only when the caller passes a new running value.
        Row(Modifier.clip(RoundedCornerShape(32.dp)).background(Brush.linearGradient(listOf(Primary, PrimaryContainer)))
            .clickable { if (running) onStop() else onStart() }.padding(horizontal = 32.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The play icon stays the same while running, and its null description leaves the text
            // as the button's label.
            Icon(Icons.Filled.PlayArrow, null, tint = OnPrimaryFixed, modifier = Modifier.size(24.dp))
            Text(if (running) "STOP" else startLabel, color = OnPrimaryFixed, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
        }
        // RESET appears only when onReset is given, and it stays tappable while a run is going.
        if (onReset != null) Text("RESET", color = Outline, fontWeight = FontWeight.Bold, modifier = Modifier.clip(RoundedCornerShape(32.dp)).background(SurfaceContainerHigh)
            .clickable(onClick = onReset).padding(horizontal = 20.dp, vertical = 16.dp))
    }
}
