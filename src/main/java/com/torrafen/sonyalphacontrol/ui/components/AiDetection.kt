/*
 * Runs ML Kit object detection on a preview bitmap and draws the results as a HUD overlay of
 * corner brackets and labels. detectSubjects builds a stream-mode, multi-object, classifying
 * detector for a single call and turns each detected object into a DetectedSubject carrying its
 * most confident label. Any detection failure is logged and becomes an empty list.
 * AiDetectionOverlay reruns detection whenever it receives a different bitmap, keeps the latest
 * result in remembered state, and scales each box from bitmap pixels to canvas size before drawing
 * it. Nothing is drawn while the overlay is disabled, the bitmap is null, or no subjects have been
 * found.
 */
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.DetectedObject
import com.google.mlkit.vision.objects.ObjectDetection
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import com.torrafen.sonyalphacontrol.ui.theme.hudCyan
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Detection runs on Dispatchers.Default, and errors from building the detector or processing the
 * image do not reach the caller; they surface as an empty list.
 */
suspend fun detectSubjects(bitmap: Bitmap): List<DetectedSubject> = withContext(Dispatchers.Default) {
    try {
        val options = ObjectDetectorOptions.Builder()
            .setDetectorMode(ObjectDetectorOptions.STREAM_MODE)
            .enableMultipleObjects()
            .enableClassification()
            .build()
        val detector = ObjectDetection.getClient(options)
        // Rotation 0 treats the bitmap as already upright, so boxes come back in the bitmap's own
        // pixel space, which the overlay's scaling depends on.
        val image = InputImage.fromBitmap(bitmap, 0)

        // Bridges the ML Kit task callbacks into a suspend call, so a detection failure is
        // rethrown here and handled by the catch below. The per-frame detector is closed however
        // the call ends.
        val objects = detector.use {
            suspendCancellableCoroutine<List<DetectedObject>> { cont ->
                detector.process(image)
                    .addOnSuccessListener { cont.resume(it) }
                    .addOnFailureListener { cont.resumeWithException(it) }
            }
        }

        objects.map { obj ->
            val topLabel = obj.labels.maxByOrNull { it.confidence }
            DetectedSubject(
                label = topLabel?.text ?: "Object",
                confidence = topLabel?.confidence ?: 0f,
                boundingBox = obj.boundingBox,
                trackingId = obj.trackingId
            )
        }
    } catch (e: Exception) {
        Timber.e(e, "AI subject detection failed on bitmap ${bitmap.width}x${bitmap.height}")
        emptyList()
    }
}

@Composable
fun AiDetectionOverlay(
    bitmap: Bitmap?,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Returning here skips the remembered state below, so after the overlay is disabled or the
    // bitmap goes null, the next bitmap starts again from an empty subject list.
    if (!enabled || bitmap == null) return

    var subjects by remember { mutableStateOf<List<DetectedSubject>>(emptyList()) }
    val textMeasurer = rememberTextMeasurer()

    // Keyed on the bitmap instance, so a new bitmap cancels any running detection and starts
    // another, while the previous subjects stay drawn until the new result arrives.
    LaunchedEffect(bitmap) {
        subjects = detectSubjects(bitmap)
    }

    if (subjects.isEmpty()) return

    Canvas(modifier = modifier.fillMaxSize()) {
        // Axes are scaled independently: a 640x480 bitmap on a 1280x960 canvas gives 2 on both
        // axes, so a box left edge at 100 is drawn at 200; a different aspect ratio stretches the
        // boxes.
        val scaleX = size.width / bitmap.width
        val scaleY = size.height / bitmap.height

        subjects.forEach { subject ->
            val box = subject.boundingBox
            val left = box.left * scaleX
            val top = box.top * scaleY
            val width = (box.right - box.left) * scaleX
            val height = (box.bottom - box.top) * scaleY

            // A tracking id takes priority over confidence, and the threshold is strict, so an
            // untracked subject at exactly 0.7 is drawn cyan.
            val color = when {
                subject.trackingId != null -> primaryContainer
                subject.confidence > 0.7f -> hudGreen
                else -> hudCyan
            }

            // Each bracket arm is 20% of the box's shorter side; a 200x100 box gets 20-pixel arms.
            val lineLen = minOf(width, height) * 0.2f
            val sw = 2f

            // Corner brackets around the bounding box
            drawLine(color, Offset(left, top), Offset(left + lineLen, top), strokeWidth = sw)
            drawLine(color, Offset(left, top), Offset(left, top + lineLen), strokeWidth = sw)
            drawLine(color, Offset(left + width - lineLen, top), Offset(left + width, top), strokeWidth = sw)
            drawLine(color, Offset(left + width, top), Offset(left + width, top + lineLen), strokeWidth = sw)
            drawLine(color, Offset(left, top + height - lineLen), Offset(left, top + height), strokeWidth = sw)
            drawLine(color, Offset(left, top + height), Offset(left + lineLen, top + height), strokeWidth = sw)
            drawLine(color, Offset(left + width - lineLen, top + height), Offset(left + width, top + height), strokeWidth = sw)
            drawLine(color, Offset(left + width, top + height - lineLen), Offset(left + width, top + height), strokeWidth = sw)

            // toInt truncates, so a confidence of 0.856 is shown as 85%.
            val labelText = "${subject.label} ${(subject.confidence * 100).toInt()}%"
            val labelResult = textMeasurer.measure(
                text = labelText,
                style = TextStyle(color = color, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            )
            // The dark backing sits directly above the box's top edge, 8 pixels wider and 4 taller
            // than the measured text, so the text has 4 pixels of padding on the left and 2 above
            // and below.
            drawRect(
                color = Color.Black.copy(alpha = 0.6f),
                topLeft = Offset(left, top - labelResult.size.height - 4f),
                size = Size(labelResult.size.width.toFloat() + 8f, labelResult.size.height.toFloat() + 4f)
            )
            drawText(
                textMeasurer = textMeasurer,
                text = labelText,
                topLeft = Offset(left + 4f, top - labelResult.size.height - 2f),
                style = TextStyle(color = color, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            )
        }
    }
}
