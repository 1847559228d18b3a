package com.torrafen.sonyalphacontrol

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.torrafen.sonyalphacontrol.stubs.camera.ShadowCameraUsbConnection
import com.torrafen.sonyalphacontrol.stubs.camera.SonyCameraStandIn
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The start run (README): the app as a person would run it, with Robolectric as the host. The
 * camera stand-in is plugged in, MainActivity is launched from the launcher intent, and the steps
 * of -Dsteps (separated by ';') are performed: `tap:TEXT` (a node's text, `\n` for a line break),
 * `desc:TEXT` (a node's content description), `back` (the system back), `wait:SECONDS`, `unplug`.
 * After each step the texts on screen and the toasts shown since the step before are printed, and a
 * PNG is saved under target/start/. A landscape tablet screen holds every Live view control and the
 * whole tools menu. Not a test: `mvn -B test` leaves it out.
 */
@RunWith(StartRun.Runner::class)
@Config(shadows = [ShadowCameraUsbConnection::class], qualifiers = "w1280dp-h800dp-land-mdpi")
class StartRun {
    /** Pictures need Robolectric's NATIVE graphics, which only x86_64 has with the pinned runtime. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            init {
                if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) {
                    System.setProperty("robolectric.graphicsMode", "NATIVE")
                }
            }
        }
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        val camera = SonyCameraStandIn.plug()
        val context = RuntimeEnvironment.getApplication()
        // The host's part: on a device ML Kit's MlKitInitProvider does this, Robolectric doesn't.
        MlKitContext.initializeIfNeeded(context)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val steps = listOf("start") + System.getProperty("steps", "wait:10").split(';').filter { it.isNotBlank() }
            steps.forEachIndexed { index, step ->
                when {
                    step.startsWith("tap:") -> rule.onAllNodesWithText(step.removePrefix("tap:").replace("\\n", "\n"))
                        .onFirst().performClick()
                    step.startsWith("desc:") -> rule.onAllNodesWithContentDescription(step.removePrefix("desc:"))
                        .onFirst().performClick()
                    step == "back" -> rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
                    step.startsWith("wait:") -> repeat((step.removePrefix("wait:").toDouble() * 10).toInt()) {
                        Thread.sleep(100)
                        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                    }
                    step == "unplug" -> camera.unplug()
                    step != "start" -> error("Unknown step: $step")
                }
                rule.waitForIdle()
                report(index, step, activity)
            }
        }
    }

    private var toastsPrinted = 0

    private fun report(index: Int, step: String, activity: MainActivity) {
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text.replace("\n", "\\n") }
            node.children.forEach(::collect)
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
        println("== step $index: $step")
        println("   screen: " + texts.joinToString(" | "))
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        toasts.drop(toastsPrinted).forEach { println("   toast: " + ReflectionHelpers.getField<String>(Shadow.extract<ShadowToast>(it), "text")) }
        toastsPrinted = toasts.size
        // Drawn with Compose idle: draining the looper alone may run a live-view step, which recycles
        // the frame on screen, without Compose's next frame.
        rule.runOnIdle {
            val view = activity.findViewById<View>(android.R.id.content)!!
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target/start/%02d-%s.png".format(index, step.replace(Regex("[^A-Za-z0-9]+"), "_").take(40)))
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   picture: $out")
        }
    }
}
