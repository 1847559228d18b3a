/*
 * Builds a full-screen monitor view with three parts stacked top to bottom: a bar holding a back
 * button and one tab per MonitorTab entry, a live-view area, and a lower panel that shows the
 * display for the chosen tab. The chosen tab is kept as an index in remembered state. Clicking a
 * tab writes its index, and the when block maps the index back to an entry to pick the waveform,
 * vectorscope or false-color view. The live-view area and the lower panel each get half of the
 * height left below the bar. Both scopes draw patterns computed only from loop counters and canvas
 * size, and the false-color view is a fixed legend.
 */
package com.torrafen.sonyalphacontrol.ui.screens.monitor

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLowest
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceDim
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun ExternalMonitorScreen(
    onBack: () -> Unit
) {
    // Holds a position in tabs rather than an entry. It starts at 0, so the first entry is
    // selected. remember keeps it across recompositions but not across configuration changes.
    var activeTab by remember { mutableIntStateOf(0) }
    // The order of the entries sets both the left-to-right tab order and which index maps to which
    // view.
    val tabs = MonitorTab.entries

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SurfaceDim)
    ) {
        // Top bar: MONITOR + tabs
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(SurfaceContainerLowest)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The callback is passed straight through, so this screen does no work of its own
                // before leaving.
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                }
                Text("MONITOR", fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            }

            // Tab bar
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // The index from forEachIndexed is the entry's position in tabs, so storing it
                // keeps activeTab and the tabs[activeTab] lookup below in step.
                tabs.forEachIndexed { index, tab ->
                    val isActive = activeTab == index
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (isActive) PrimaryContainer else SurfaceContainerHigh)
                            .clickable { activeTab = index }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            tab.label,
                            color = if (isActive) OnPrimaryFixed else Outline,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // Camera view placeholder
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.5f)
                .background(SurfaceContainerLowest),
            contentAlignment = Alignment.Center
        ) {
            Text("LIVE VIEW", color = Outline, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }

        // Monitor content
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.5f)
                .padding(8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Each of the three entries has its own branch, so a new MonitorTab entry needs a
            // branch here before it can show content.
            when (tabs[activeTab]) {
                MonitorTab.WAVEFORM -> WaveformDisplay()
                MonitorTab.VECTORSCOPE -> VectorscopeDisplay()
                MonitorTab.FALSE_COLOR -> FalseColorLegend()
            }
        }
    }
}

@Composable
private fun WaveformDisplay() {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Text("WAVEFORM MONITOR", color = Outline, fontSize = 8.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFF0A0A0A))
        ) {
            // Grid lines for IRE levels
            val ireLevels = listOf(0f, 0.25f, 0.5f, 0.75f, 1f)
            // ire 0 maps to the bottom edge and 1 to the top. For example, with a height of 200
            // px, 0.25 gives y = 150.
            ireLevels.forEach { ire ->
                val y = size.height * (1f - ire)
                drawLine(
                    color = Color.White.copy(alpha = 0.1f),
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 0.5f
                )
            }

            // Simulated waveform trace
            val columns = 64
            // The trace is split into 64 fixed columns whatever the width. At 320 px each column
            // is 5 px wide, and its dots sit at x + 2.5.
            val colWidth = size.width / columns
            for (col in 0 until columns) {
                val x = col * colWidth
                val baseY = size.height * 0.6f
                val amplitude = size.height * 0.3f
                // The sine of col * 0.5 repeats about every 12.6 columns, and it is scaled so the
                // spread reaches 30% of the height.
                val variance = sin(col * 0.5f) * amplitude
                for (i in 0 until 9) {
                    // (i - 4) / 4 runs from -1 to 1 over the nine dots, which spreads them evenly
                    // above and below baseY. (col * 17) % 20 - 10 adds a fixed pixel offset from
                    // -10 to 9; for column 3, 51 % 20 = 11 gives +1. The coerceIn call below keeps
                    // every dot inside the canvas.
                    val y = baseY + variance * ((i - 4) / 4f) + ((col * 17) % 20 - 10)
                    drawCircle(
                        color = HudGreen.copy(alpha = 0.4f),
                        radius = 1.5f,
                        center = Offset(x + colWidth / 2, y.coerceIn(0f, size.height))
                    )
                }
            }
        }
    }
}

@Composable
private fun VectorscopeDisplay() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("VECTORSCOPE", color = Outline, fontSize = 8.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFF0A0A0A))
        ) {
            val cx = size.width / 2
            val cy = size.height / 2
            // Taking 85% of the smaller half-dimension keeps the outer ring inside the canvas. For
            // example, 300×200 gives cx = 150, cy = 100 and radius = 85.
            val radius = minOf(cx, cy) * 0.85f

            // Concentric rings
            listOf(0.25f, 0.5f, 0.75f, 1f).forEach { scale ->
                drawCircle(
                    color = Color.White.copy(alpha = 0.1f),
                    radius = radius * scale,
                    center = Offset(cx, cy),
                    style = Stroke(width = 0.5f)
                )
            }

            // Color targets (R, Yl, G, Cy, B, Mg)
            val colors = listOf(
                Triple(103f, "R", Color(0xFFFF4444)),
                Triple(61f, "Yl", Color(0xFFFFFF44)),
                Triple(19f, "G", Color(0xFF44FF44)),
                Triple(283f, "Cy", Color(0xFF44FFFF)),
                Triple(241f, "B", Color(0xFF4444FF)),
                Triple(199f, "Mg", Color(0xFFFF44FF))
            )

            // Each target sits at 75% of the radius, at its angle measured counterclockwise from
            // the positive x axis. The label in the triple is not drawn.
            colors.forEach { (angle, _, color) ->
                val rad = Math.toRadians(angle.toDouble())
                val dx = cx + (radius * 0.75f * cos(rad)).toFloat()
                // Canvas y grows downward, so sin is subtracted to place positive angles above the
                // center. At 103° the target lands slightly left of center and near the top.
                val dy = cy - (radius * 0.75f * sin(rad)).toFloat()
                drawCircle(color = color.copy(alpha = 0.5f), radius = 4f, center = Offset(dx, dy))
            }

            // Simulated data points near center
            for (i in 0..60) {
                // The range 0..60 is inclusive, giving 61 points 6° apart. The points for i = 0
                // and i = 60 fall on the same angle, 0° and 360°.
                val a = Math.toRadians((i * 6).toDouble())
                // Each distance is 10% of the radius plus a whole-pixel offset from 0 to 29. For
                // example, i = 5 gives 35 % 30 = 5 px.
                val r = radius * 0.1f + (i * 7 % 30)
                val x = cx + (r * cos(a)).toFloat()
                val y = cy - (r * sin(a)).toFloat()
                drawCircle(color = HudGreen.copy(alpha = 0.3f), radius = 1.5f, center = Offset(x, y))
            }
        }
    }
}

@Composable
private fun FalseColorLegend() {
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        Text("FALSE COLOR MAP", color = Outline, fontSize = 8.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Text("Luminance → color mapping for exposure analysis", color = Outline.copy(alpha = 0.6f), fontSize = 8.sp)

        // Each triple holds the range text, the swatch color and the description, in the order the
        // destructuring below expects. The entries run from darkest to brightest.
        val legendItems = listOf(
            Triple("0-5%", Color(0xFF0000AA), "Crushed blacks"),
            Triple("5-15%", Color(0xFF4444FF), "Deep shadows"),
            Triple("15-30%", Color(0xFF00AA00), "Shadows"),
            Triple("30-45%", Color(0xFF00FF00), "Low-mid"),
            Triple("45-55%", Color(0xFF888888), "Middle grey (18%)"),
            Triple("55-70%", Color(0xFFFFFF00), "Highlights"),
            Triple("70-85%", Color(0xFFFF8800), "Bright highlights"),
            Triple("85-95%", Color(0xFFFF4444), "Near clip"),
            Triple("95-100%", Color(0xFFFF0000), "CLIPPED")
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each entry becomes one row with a swatch, its range and its description, drawn in
            // list order from top to bottom.
            legendItems.forEach { (range, color, desc) ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The swatch has a fixed 40×12 dp size, so every row has the same height
                    // however long its text is.
                    Box(
                        modifier = Modifier
                            .width(40.dp)
                            .height(12.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(color)
                    )
                    // The fixed 40 dp width keeps every description starting at the same x
                    // position, even though range strings such as "0-5%" and "95-100%" differ in
                    // length.
                    Text(range, modifier = Modifier.width(40.dp), color = OnSurface, fontSize = 8.sp, fontFamily = FontFamily.Monospace)
                    Text(desc, color = Outline, fontSize = 9.sp)
                }
            }
        }
    }
}
