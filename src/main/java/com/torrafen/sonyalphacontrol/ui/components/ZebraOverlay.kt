package com.torrafen.sonyalphacontrol.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ZebraOverlay(
    bitmap: Bitmap?,
    config: ZebraConfig = ZebraConfig(),
    modifier: Modifier = Modifier
) {
    // Guardamos los píxeles “quemados” calculados en un primer paso
    var zebraRegions by remember { mutableStateOf<ZebraRegions>(ZebraRegions()) }

    // Solo recomputamos cuando cambian bitmap, los umbrales o las zebras activas
    LaunchedEffect(bitmap, config.highThreshold, config.lowThreshold, config.showHighZebra, config.showLowZebra) {
        zebraRegions = if (bitmap != null) {
            // The full scan runs off the main thread. If a key changes meanwhile, withContext
            // throws on cancellation, so a stale result is never assigned.
            withContext(Dispatchers.Default) {
                computeZebraRegions(bitmap, config)
            }
        } else {
            ZebraRegions()
        }
    }

    // Si no hay bitmap o no tiene zonas “quemadas”, no dibujamos nada
    if (zebraRegions.highPoints.isEmpty() && zebraRegions.lowPoints.isEmpty()) return

    Canvas(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Calculamos escalado si tu bitmap tiene tamaño diferente al Canvas
        val scaleX = size.width / (bitmap?.width?.toFloat() ?: 1f)
        // Sample coordinates are in bitmap pixels; for example, a 1920-wide bitmap on a 960-wide
        // canvas gives scaleX 0.5.
        val scaleY = size.height / (bitmap?.height?.toFloat() ?: 1f)

        // Dibujado de “zebra” como bloques alternados en diagonal
        val blockSize = 8f

        if (config.showHighZebra) {
            zebraRegions.highPoints.forEach { (x, y) ->
                val px = x * scaleX
                val py = y * scaleY
                // Pinta un bloque de 8×8 (escalado) en (px, py)
                val pattern = ((x + y) / 4) % 2 == 0
                if (pattern) {
                    // The 8-pixel block equals the sampling step, so neighbouring marked samples
                    // tile into solid regions after scaling.
                    drawRect(
                        color     = config.highColor,
                        topLeft   = Offset(px, py),
                        size      = Size(blockSize * scaleX, blockSize * scaleY)
                    )
                }
            }
        }

        if (config.showLowZebra) {
            zebraRegions.lowPoints.forEach { (x, y) ->
                val px = x * scaleX
                val py = y * scaleY
                val pattern = ((x - y) / 4) % 2 == 0
                if (pattern) {
                    drawRect(
                        color     = config.lowColor,
                        topLeft   = Offset(px, py),
                        size      = Size(blockSize * scaleX, blockSize * scaleY)
                    )
                }
            }
        }
    }
}

/**
 * En esta función “in‐memory” (fuera de @Composable) vamos a:
 *  1) Muestrear el bitmap en una rejilla cada 8 píxeles (para no tardar siglos).
 *  2) Determinar si están sobreexpuestos o subexpuestos según la luminancia.
 *  3) Guardar sus coordenadas (x, y) para luego dibujar en el Canvas.
 */
private fun computeZebraRegions(
    bitmap: Bitmap,
    config: ZebraConfig
): ZebraRegions {
    val w = bitmap.width
    val h = bitmap.height

    // —— 1) Paso de la rejilla de muestreo
    val step = 8

    val highPts = mutableListOf<Pair<Int, Int>>()
    val lowPts  = mutableListOf<Pair<Int, Int>>()

    // This copies every ARGB pixel at 4 bytes each: a 1920×1080 frame needs about 8.3 MB, though
    // only 1 in 64 pixels is read.
    val pixels = IntArray(w * h)
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

    // —— 2) Muestreo en rejilla uniforme
    for (y in 0 until h step step) {
        // Step 8 in both axes: 1920×1080 yields 240×135 = 32,400 samples.
        for (x in 0 until w step step) {
            // The index is row-major because getPixels used stride w.
            val rgb = pixels[y * w + x]

            // Convertimos a [0..255]
            val r = (rgb shr 16) and 0xFF
            val g = (rgb shr 8) and 0xFF
            // Masking drops alpha, so translucent pixels are judged by colour alone.
            val b = (rgb      ) and 0xFF

            // Calculamos luminancia “clásica”
            val l = (r * 0.299f + g * 0.587f + b * 0.114f).toInt()

            // —— 3) Clasificación según umbrales
            if (config.showHighZebra && l > config.highThreshold) {
                // Luma uses Rec. 601 weights, truncated: pure white gives 255, pure red 76.
                highPts += x to y
            }
            if (config.showLowZebra && l < config.lowThreshold) {
                lowPts += x to y
            }
        }
    }

    return ZebraRegions(highPts, lowPts)
}
