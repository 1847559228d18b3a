/*
 * Builds a 64-bin histogram of a bitmap's red, green, blue and luminance values and draws it in
 * Compose. computeHistogram samples the pixels, counts each value into a bin, and scales all four
 * channels by one shared peak count so they use a common vertical scale. FullHistogramView draws
 * the result as translucent red, green and blue bars rising from the canvas bottom, overlaid with
 * a thin white mark per bin for luminance. The two private helpers draw one bar channel and one
 * legend letter.
 */
package com.torrafen.sonyalphacontrol.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.outline

/**
 * Each array holds one value per bin in 0..1; the all-zero default is what a null bitmap yields,
 * so nothing visible is drawn.
 */
data class HistogramData(
    val red: FloatArray = FloatArray(64),
    val green: FloatArray = FloatArray(64),
    val blue: FloatArray = FloatArray(64),
    val luminance: FloatArray = FloatArray(64)
)

/**
 * Computes a 64-bin normalized histogram from bitmap pixels.
 * Samples every 4th pixel in each direction.
 */
fun computeHistogram(bitmap: Bitmap?): HistogramData {
    if (bitmap == null) return HistogramData()

    val bins = 64
    val red = IntArray(bins)
    val green = IntArray(bins)
    val blue = IntArray(bins)
    val lum = IntArray(bins)
    /**
     * Starting at 1 keeps normalize from dividing by zero when no pixel is counted, such as for a
     * zero-sized bitmap.
     */
    var maxVal = 1

    val width = bitmap.width
    val height = bitmap.height
    val step = 4
    /**
     * The whole bitmap is copied even though the loops read only every fourth row and column.
     */
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

    for (y in 0 until height step step) {
        for (x in 0 until width step step) {
            val pixel = pixels[y * width + x]
            // Shifts take the RGB bytes from the packed ARGB int and ignore alpha.
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8) and 0xFF
            val b = pixel and 0xFF
            // Weighted sum of the three channels; for a gray pixel r=g=b=128 it gives 128.
            val l = (0.299f * r + 0.587f * g + 0.114f * b).toInt()

            // Scales 0..255 onto bins 0..63 with integer division: 255 gives 63, 128 gives
            // 8064/255 = 31, and 0..4 all give 0.
            val ri = ((r * (bins - 1)) / 255).coerceIn(0, bins - 1)
            val gi = ((g * (bins - 1)) / 255).coerceIn(0, bins - 1)
            val bi = ((b * (bins - 1)) / 255).coerceIn(0, bins - 1)
            val li = ((l * (bins - 1)) / 255).coerceIn(0, bins - 1)

            red[ri]++
            green[gi]++
            blue[bi]++
            lum[li]++
            maxVal = maxOf(maxVal, red[ri], green[gi], blue[bi], lum[li])
        }
    }

    /**
     * Captures the final maxVal, so it must run only after the sampling loops finish.
     */
    fun normalize(arr: IntArray): FloatArray {
        return FloatArray(bins) { arr[it].toFloat() / maxVal }
    }

    return HistogramData(
        red = normalize(red),
        green = normalize(green),
        blue = normalize(blue),
        luminance = normalize(lum)
    )
}

/**
 * Full RGB histogram display with labeled channels.
 */
@Composable
fun FullHistogramView(
    histogram: HistogramData,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                "RGB HISTOGRAM",
                color = outline,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
                modifier = Modifier.weight(1f)
            )
            ChannelLabel("R", Color(0xFFFF4444))
            ChannelLabel("G", Color(0xFF44FF44))
            ChannelLabel("B", Color(0xFF4488FF))
            ChannelLabel("L", Color.White)
        }

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .padding(top = 4.dp)
        ) {
            // The bar width comes from the red array's size, so every channel is expected to have
            // that same bin count.
            val barWidth = size.width / histogram.red.size
            // The 0x66 alpha lets the later channels show the earlier ones through where bars
            // overlap.
            drawHistogramChannel(histogram.red, Color(0x66FF4444), barWidth)
            drawHistogramChannel(histogram.green, Color(0x6644FF44), barWidth)
            drawHistogramChannel(histogram.blue, Color(0x664488FF), barWidth)

            // Drawn after the bars so the luminance marks sit on top of them.
            for (i in histogram.luminance.indices) {
                val v = histogram.luminance[i]
                // Flips the axis: v = 0 places the mark at the bottom edge and v = 1 at the top.
                val y = size.height - v * size.height
                drawRect(
                    Color.White.copy(alpha = 0.3f),
                    topLeft = Offset(i * barWidth, y),
                    size = Size(barWidth, 1f)
                )
            }
        }
    }
}

private fun DrawScope.drawHistogramChannel(data: FloatArray, color: Color, barWidth: Float) {
    for (i in data.indices) {
        // Each bar is anchored to the bottom edge and rises by its normalized value times the
        // canvas height.
        val barHeight = data[i] * size.height
        drawRect(
            color = color,
            topLeft = Offset(i * barWidth, size.height - barHeight),
            size = Size(barWidth, barHeight)
        )
    }
}

/**
 * Legend letter drawn in the same color as its channel, with monospace type so the letters share
 * one width.
 */
@Composable
private fun ChannelLabel(label: String, color: Color) {
    Text(
        label,
        color = color,
        fontSize = 8.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier.padding(horizontal = 3.dp)
    )
}
