package com.torrafen.sonyalphacontrol

import android.graphics.Bitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrafen.sonyalphacontrol.ui.components.ZebraConfig
import com.torrafen.sonyalphacontrol.ui.components.ZebraRegions
import com.torrafen.sonyalphacontrol.ui.components.computeHistogram
import com.torrafen.sonyalphacontrol.ui.components.computePeakingPoints
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The pixel rules behind the histogram, zebras and focus peaking, on bitmaps of known pixels. */
@RunWith(AndroidJUnit4::class)
class OverlayRulesTest {
    private fun bitmap(w: Int, h: Int, argb: (Int, Int) -> Int) =
        Bitmap.createBitmap(IntArray(w * h) { argb(it % w, it / w) }, w, h, Bitmap.Config.ARGB_8888)

    private fun rgb(r: Int, g: Int, b: Int) = (0xFF shl 24) or (r shl 16) or (g shl 8) or b

    @Test
    fun histogramSamplesEveryFourthPixelIntoSharedNormalisedBins() {
        // Sampled pixels (x, y multiples of 4): two of (128, 255, 0) on the left, two white on the
        // right. Every other pixel is black and must not be counted.
        val hist = computeHistogram(bitmap(8, 8) { x, y ->
            if (x % 4 != 0 || y % 4 != 0) rgb(0, 0, 0) else if (x < 4) rgb(128, 255, 0) else rgb(255, 255, 255)
        })
        // Green bin 63 holds all four samples, so it is the shared maximum.
        assertEquals(1f, hist.green[63])
        assertEquals(0.5f, hist.red[31])
        assertEquals(0.5f, hist.red[63])
        assertEquals(0f, hist.red[0])
        assertEquals(0.5f, hist.blue[0])
        assertEquals(0.5f, hist.luminance[46])
        assertArrayEquals(FloatArray(64), computeHistogram(null).luminance, 0f)
    }

    @Test
    fun zebraRegionsMarkSampledPixelsBeyondTheThresholds() {
        // On the 8-pixel grid: (0,0) bright, (8,0) just under the high threshold, (0,8) black,
        // (8,8) mid grey. (1,1) is bright but off the grid.
        val frame = bitmap(16, 16) { x, y ->
            when (x to y) {
                0 to 0, 1 to 1 -> rgb(250, 250, 250)
                8 to 0 -> rgb(230, 230, 230)
                0 to 8 -> rgb(5, 5, 5)
                else -> rgb(128, 128, 128)
            }
        }
        val compute = Class.forName("com.torrafen.sonyalphacontrol.ui.components.ZebraOverlayKt")
            .getDeclaredMethod("computeZebraRegions", Bitmap::class.java, ZebraConfig::class.java)
            .apply { isAccessible = true }
        val both = compute.invoke(null, frame, ZebraConfig(showLowZebra = true)) as ZebraRegions
        assertEquals(listOf(0 to 0), both.highPoints)
        assertEquals(listOf(0 to 8), both.lowPoints)
        val highOnly = compute.invoke(null, frame, ZebraConfig()) as ZebraRegions
        assertEquals(emptyList<Pair<Int, Int>>(), highOnly.lowPoints)
    }

    @Test
    fun peakingMarksOnlyStepsSteeperThanTheThreshold() {
        // Samples sit at x, y = 1, 5, 9, 13; the step between x = 4 and 5 lies under the column x = 5.
        fun edges(low: Int, high: Int) = computePeakingPoints(bitmap(16, 16) { x, _ -> if (x < 5) rgb(low, low, low) else rgb(high, high, high) })
        assertEquals(listOf(5 to 1, 5 to 5, 5 to 9, 5 to 13), edges(0, 255))
        assertEquals(listOf(5 to 1, 5 to 5, 5 to 9, 5 to 13), edges(60, 190))
        assertEquals(emptyList<Pair<Int, Int>>(), edges(60, 170))
    }
}
