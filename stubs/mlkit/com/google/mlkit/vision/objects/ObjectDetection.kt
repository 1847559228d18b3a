// Stand-in for ML Kit object detection (com.google.mlkit:object-detection), which no registry here
// serves. It holds only the members the app calls and finds one subject by a plain image rule: the
// box around the sampled pixels whose luma stands out from the frame's mean. InputImage comes from
// the real vision-common, Task from the real play-services-tasks.
package com.google.mlkit.vision.objects

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import java.io.Closeable
import kotlin.math.abs

/** Entry point: hands out a detector for the given options. */
object ObjectDetection {
    fun getClient(options: ObjectDetectorOptions): ObjectDetector = ObjectDetector(options)
}

/** A subject found in an image; labels are empty unless classification is enabled. */
class DetectedObject(val boundingBox: Rect, val trackingId: Int?, val labels: List<Label>) {
    class Label(val text: String, val confidence: Float)
}

class ObjectDetector internal constructor(private val options: ObjectDetectorOptions) : Closeable {

    /**
     * Samples the bitmap every 4 pixels and boxes the samples whose luma differs from the mean
     * by more than 64. Fewer than 1% such samples means no subject. The confidence is the share
     * of standing-out samples inside the box; the label says whether the subject is brighter or
     * darker than its surroundings. Images not built from a bitmap fail the task.
     */
    fun process(image: InputImage): Task<List<DetectedObject>> {
        val bitmap = image.bitmapInternal
            ?: return Tasks.forException(IllegalArgumentException("Only bitmap images are supported"))
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val samples = (0 until h step 4).flatMap { y -> (0 until w step 4).map { x -> Triple(x, y, luma(pixels[y * w + x])) } }
        if (samples.isEmpty()) return Tasks.forResult(emptyList())
        val mean = samples.sumOf { it.third } / samples.size
        val standing = samples.filter { abs(it.third - mean) > 64 }
        if (standing.size * 100 < samples.size) return Tasks.forResult(emptyList())

        val box = Rect(standing.minOf { it.first }, standing.minOf { it.second }, standing.maxOf { it.first } + 1, standing.maxOf { it.second } + 1)
        val inBox = samples.count { box.contains(it.first, it.second) }
        val labels = if (options.classification) {
            val brighter = standing.count { it.third > mean } * 2 >= standing.size
            listOf(DetectedObject.Label(if (brighter) "Bright subject" else "Dark subject", standing.size.toFloat() / inBox))
        } else {
            emptyList()
        }
        return Tasks.forResult(listOf(DetectedObject(box, null, labels)))
    }

    /** The plain image rule holds nothing native, so there is nothing to release. */
    override fun close() {}

    private fun luma(rgb: Int): Int =
        (((rgb shr 16) and 0xFF) * 0.299f + ((rgb shr 8) and 0xFF) * 0.587f + (rgb and 0xFF) * 0.114f).toInt()
}
