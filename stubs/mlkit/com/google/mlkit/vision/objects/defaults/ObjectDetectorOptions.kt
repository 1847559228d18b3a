// Stand-in for ML Kit's object detector options (com.google.mlkit:object-detection is not served
// here): only the builder calls the app makes. The detector itself is in ../ObjectDetection.kt.
package com.google.mlkit.vision.objects.defaults

/**
 * Detector settings. Only classification changes what the stand-in returns: it finds one subject
 * per image and tracks none, so the mode and the multiple-objects switch are accepted and ignored.
 */
class ObjectDetectorOptions private constructor(val classification: Boolean) {
    class Builder {
        private var classification = false

        fun setDetectorMode(@Suppress("UNUSED_PARAMETER") mode: Int) = this
        fun enableMultipleObjects() = this
        fun enableClassification() = apply { classification = true }
        fun build() = ObjectDetectorOptions(classification)
    }

    companion object {
        const val STREAM_MODE = 1
    }
}
