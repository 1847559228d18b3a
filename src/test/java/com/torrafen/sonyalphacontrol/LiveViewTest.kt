package com.torrafen.sonyalphacontrol

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavViewModelStoreProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrafen.sonyalphacontrol.stubs.camera.ShadowCameraUsbConnection
import com.torrafen.sonyalphacontrol.stubs.camera.SonyCameraStandIn
import com.torrafen.sonyalphacontrol.ui.screens.liveview.CameraState
import com.torrafen.sonyalphacontrol.ui.screens.liveview.LiveViewViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Live view from the app's start: frames and capture through the camera stand-in, toggles, REC, dual
 * shutter. A phone-sized screen, tall enough for the whole sidebar between the status bar and the panel.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowCameraUsbConnection::class], qualifiers = "w411dp-h891dp")
class LiveViewTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Lets the main looper's clock (USB polling, the frame loop) keep pace with real time while waiting. */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(30_000) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    private fun openLiveView(camera: SonyCameraStandIn? = null) {
        // With a camera both texts must be on screen before the click, so Live view starts with an
        // open session; without one it opens at once in UI-only mode.
        if (camera != null) waitUntil { listOf("CONNECTED", "PTP session active").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        rule.onNodeWithText("OPEN LIVE VIEW").performClick()
        // The capture button's content description shows that the Live view screen has been
        // composed.
        waitUntil { rule.onAllNodesWithContentDescription("Capture photo").fetchSemanticsNodes().isNotEmpty() }
    }

    /** The Live view entry's view model, held in the navigation back stack's own view model stores. */
    private fun viewModel(): LiveViewViewModel {
        val activityStore = rule.activity.viewModelStore
        // The activity's store holds the navigation provider; its private viewModelStores map
        // holds one store per back-stack entry and is read here by reflection.
        val nav = activityStore.keys().firstNotNullOf { activityStore[it] as? NavViewModelStoreProvider }
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *>
        // single fails when there is no LiveViewViewModel or more than one, so the helper needs
        // exactly one Live view entry on the back stack.
        return stores.values.map { it as ViewModelStore }.flatMap { s -> s.keys().map { s[it] } }
            .filterIsInstance<LiveViewViewModel>().single()
    }

    private fun state(): CameraState = viewModel().state.value

    private fun waitForToast(text: String) = waitUntil { ShadowToast.showedToast(text) }

    @Test
    fun liveViewShowsTheCameraFrames() {
        openLiveView(SonyCameraStandIn.plug())
        // Like the screen, this holds each frame until the state hands it the next one; the frame
        // must still be drawable then.
        val recycledWhenReplaced = mutableListOf<Boolean>()
        var shown: Bitmap? = null
        // With the Unconfined dispatcher the collector starts at once in this thread and sees the
        // current frame before any wait. Each time the frame reference changes, whether the frame
        // just replaced was already recycled is recorded.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch {
            viewModel().state.collect { s ->
                if (s.liveViewFrame !== shown) shown?.let { recycledWhenReplaced += it.isRecycled }
                shown = s.liveViewFrame
            }
        }
        // Two replacements show that frames keep arriving; cancelling stops the collector before
        // the assertions.
        waitUntil { recycledWhenReplaced.size >= 2 }
        watch.cancel()
        // Both replaced frames must still be drawable when the next one arrives.
        assertEquals(listOf(false, false), recycledWhenReplaced.take(2))
        val frame = state().liveViewFrame!!
        assertEquals(SonyCameraStandIn.LIVE_WIDTH to SonyCameraStandIn.LIVE_HEIGHT, frame.width to frame.height)
        // The HUD's mini histogram is computed from the frames.
        assertTrue(state().histogramG.any { it > 0f })
        waitForToast("Live View active!")
    }

    /** CONNECT on the open session connects again and opens a new session, which the shutter then uses. */
    @Test
    fun shutterTakesAPictureOnTheCameraAfterConnectingAgain() {
        val camera = SonyCameraStandIn.plug()
        // The automatically opened session is in place before CONNECT is pressed, so the click
        // replaces an open session.
        waitUntil { rule.onAllNodesWithText("PTP session active").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("CONNECT").performClick()
        openLiveView(camera)
        val before = camera.objectCount
        rule.onNodeWithContentDescription("Capture photo").performClick()
        waitForToast("Photo captured!")
        assertEquals(before + 1, camera.objectCount)
    }

    @Test
    fun withoutASessionLiveViewIsUiOnlyAndCaptureFails() {
        // No camera is plugged in, so Live view opens without a session.
        openLiveView()
        waitForToast("Camera not fully connected — UI mode only")
        rule.onNodeWithContentDescription("Capture photo").performClick()
        waitForToast("Capture failed: No active session")
    }

    @Test
    fun sidebarTogglesFlipTheirFlagsAndToast() {
        openLiveView()
        // Each entry pairs a sidebar button with the name in its toast and the CameraState flag it
        // flips.
        listOf<Triple<String, String, (CameraState) -> Boolean>>(
            Triple("PEAK", "Focus Peaking", { it.showPeaking }),
            Triple("GRID", "Grid", { it.showGrid }),
            Triple("HISTO", "Histogram", { it.showHistogram }),
            Triple("ZEBRA", "Zebras", { it.showZebras }),
        ).forEach { (button, name, flag) ->
            val before = flag(state())
            rule.onNodeWithText(button).performClick()
            // The flag is read right after the click, so the state has to change during it; the
            // button label names the failing entry.
            assertEquals(button, !before, flag(state()))
            // The toast reports the new value: a flag that was off gives Name: ON.
            waitForToast("$name: ${if (before) "OFF" else "ON"}")
        }
    }

    @Test
    fun recAndDualShutterChangeState() {
        openLiveView()
        rule.onNodeWithText("REC").performClick()
        waitForToast("REC started")
        assertEquals(true, state().isRecording)
        // The recording timecode reads zero right after REC starts.
        rule.onNodeWithText("00:00:00:00").assertExists()
        rule.onNodeWithText("STOP").performClick()
        waitForToast("REC stopped")
        assertEquals(false, state().isRecording)

        rule.onNodeWithText("DUAL").performClick()
        rule.onNodeWithText("Action").performClick()
        waitForToast("Preset B active")
        assertEquals(1, state().dualShutterActive)
        // Tapping the active preset again leaves it active rather than switching back.
        rule.onNodeWithText("Action").performClick()
        assertEquals(1, state().dualShutterActive)
        rule.onNodeWithText("Landscape").performClick()
        waitForToast("Preset A active")
        assertEquals(0, state().dualShutterActive)
    }
}
