package com.torrafen.sonyalphacontrol.ui.screens.liveview

import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.ui.components.AiDetectionOverlay
import com.torrafen.sonyalphacontrol.ui.components.ControlPanel
import com.torrafen.sonyalphacontrol.ui.components.DistortionGridOverlay
import com.torrafen.sonyalphacontrol.ui.components.DualShutterPanel
import com.torrafen.sonyalphacontrol.ui.components.FocusPeakingOverlay
import com.torrafen.sonyalphacontrol.ui.components.HudOverlay
import com.torrafen.sonyalphacontrol.ui.components.ShutterPreset
import com.torrafen.sonyalphacontrol.ui.components.StabilizationHudBadge
import com.torrafen.sonyalphacontrol.ui.components.StatusBar
import com.torrafen.sonyalphacontrol.ui.components.ToolsMenu
import com.torrafen.sonyalphacontrol.ui.components.ToolsSidebar
import com.torrafen.sonyalphacontrol.ui.components.ZebraOverlay
import com.torrafen.sonyalphacontrol.ui.components.computeHistogram
import com.torrafen.sonyalphacontrol.ui.components.FullHistogramView
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLowest

/**
 * Hosts the live view screen, combining the camera frame, its overlays and the control panels; all
 * navigation leaves through the callback parameters, so the hosting graph decides where each tool
 * goes.
 */
@Composable
fun LiveViewScreen(
    onNavigateToFocusStack: () -> Unit = {},
    onNavigateToTimelapse: () -> Unit = {},
    onNavigateToLensHud: () -> Unit = {},
    onNavigateToBracketing: () -> Unit = {},
    onNavigateToFocalBracket: () -> Unit = {},
    onNavigateToMacro: () -> Unit = {},
    onNavigateToDollyZoom: () -> Unit = {},
    onNavigateToAstro: () -> Unit = {},
    onNavigateToMonitor: () -> Unit = {},
    onNavigateToTransfer: () -> Unit = {},
    onNavigateToScripting: () -> Unit = {},
    viewModel: LiveViewViewModel = hiltViewModel(),
) {
    // Each emission of the view model state recomposes the screen, so a new live view frame
    // redraws the canvas, the overlays and an open histogram.
    val state by viewModel.state.collectAsState()
    // These three flags are screen-local UI toggles held with remember, so they reset to false
    // whenever the composable leaves composition.
    var showToolsMenu by remember { mutableStateOf(false) }
    var showFullHistogram by remember { mutableStateOf(false) }
    var showDualShutter by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Keyed on Unit, this collector starts once and runs until the screen leaves composition,
    // showing one short toast per message the view model emits.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { msg ->
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    // Reruns only when the connection flag changes, including on first composition; the toast
    // fires just when the camera is not connected while live view is still marked active.
    LaunchedEffect(state.isConnected) {
        if (!state.isConnected && state.liveViewActive) {
            Toast.makeText(context, "Camera disconnected", Toast.LENGTH_LONG).show()
        }
    }

    // Live view streaming is tied to the screen's lifetime: it starts on entry and onDispose stops
    // it when the screen leaves composition, so frames are not requested in the background.
    DisposableEffect(Unit) {
        viewModel.startLiveView()
        onDispose { viewModel.stopLiveView() }
    }

    // Children of this Box stack in declaration order, so the menus and popups declared later draw
    // above the live view and panels.
    Box(modifier = Modifier.fillMaxSize().background(surfaceContainerLowest)) {

        StatusBar(
            isConnected = state.isConnected,
            deviceName = state.lensName,
            batteryLevel = state.batteryPercent,
            storageInfo = state.storageInfo,
            modifier = Modifier.align(Alignment.TopCenter),
        )

        // The top and bottom insets match the padding given to ToolsSidebar, and the start inset
        // keeps the frame area beside it.
        Box(modifier = Modifier.fillMaxSize().padding(start = 64.dp, top = 44.dp, bottom = 128.dp)) {
            // Overlays follow the canvas in the same Box so they draw above the frame; peaking and
            // zebras appear only when their state flags are set.
            LiveViewCanvas(bitmap = state.liveViewFrame, modifier = Modifier.fillMaxSize())
            if (state.showPeaking) FocusPeakingOverlay(state.liveViewFrame)
            if (state.showZebras) ZebraOverlay(state.liveViewFrame)
            AiDetectionOverlay(state.liveViewFrame)
            DistortionGridOverlay(state.focalLength)
            HudOverlay(state)
            if (state.showStabilization) {
                StabilizationHudBadge(
                    focalMm = state.focalLength,
                    currentShutterDenom = 250f,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 16.dp, bottom = 16.dp),
                )
            }
        }

        ToolsSidebar(
            showGrid = state.showGrid,
            showHistogram = state.showHistogram,
            showPeaking = state.showPeaking,
            showZebras = state.showZebras,
            onToggleGrid = viewModel::toggleGrid,
            onToggleHistogram = viewModel::toggleHistogram,
            onTogglePeaking = viewModel::togglePeaking,
            onToggleZebras = viewModel::toggleZebras,
            modifier = Modifier.align(Alignment.CenterStart).padding(top = 44.dp, bottom = 128.dp),
        )

        ControlPanel(
            state = state,
            onCapture = viewModel::capturePhoto,
            onToolsClick = { showToolsMenu = true },
            modifier = Modifier.align(Alignment.BottomCenter),
            onHistogramClick = { showFullHistogram = !showFullHistogram },
            onDualShutterClick = { showDualShutter = !showDualShutter },
            onRecordClick = viewModel::toggleRecording,
        )

        if (showFullHistogram) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 140.dp)
                    .clickable { showFullHistogram = false },
            ) {
                // Computed directly in composition without remember, so the histogram is rebuilt
                // on every recomposition of this block, which includes each new frame while the
                // popup is open.
                val histData = computeHistogram(state.liveViewFrame)
                FullHistogramView(
                    histogram = histData,
                    modifier = Modifier.size(200.dp, 120.dp),
                )
            }
        }

        // Dual Shutter panel
        if (showDualShutter) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 80.dp, end = 16.dp, bottom = 140.dp),
            ) {
                // Both presets are built from fixed values on each composition; only the active
                // selection comes from state.
                DualShutterPanel(
                    presetA = ShutterPreset("Landscape", "1/250", "f/8",  "100", "AF-S"),
                    presetB = ShutterPreset("Action",    "1/2000","f/5.6","800", "AF-C"),
                    activePreset = state.dualShutterActive,
                    onSelectPreset = { if (it != state.dualShutterActive) viewModel.switchDualShutter() },
                    onEditPreset = { },
                )
            }
        }

        if (showToolsMenu) {
            // Every tool entry closes the menu before navigating, so the flag is already false if
            // the user returns to this screen while it is still in composition.
            ToolsMenu(
                onDismiss = { showToolsMenu = false },
                onFocusStack = { showToolsMenu = false; onNavigateToFocusStack() },
                onTimelapse = { showToolsMenu = false; onNavigateToTimelapse() },
                onBracketing = { showToolsMenu = false; onNavigateToBracketing() },
                onLensHud = { showToolsMenu = false; onNavigateToLensHud() },
                onTransfer = { showToolsMenu = false; onNavigateToTransfer() },
                onFocalBracket = { showToolsMenu = false; onNavigateToFocalBracket() },
                onPseudoMacro = { showToolsMenu = false; onNavigateToMacro() },
                onDollyZoom = { showToolsMenu = false; onNavigateToDollyZoom() },
                onAstro = { showToolsMenu = false; onNavigateToAstro() },
                onMonitor = { showToolsMenu = false; onNavigateToMonitor() },
                onScripting = { showToolsMenu = false; onNavigateToScripting() },
            )
        }
    }
}

@Composable
private fun LiveViewCanvas(bitmap: Bitmap?, modifier: Modifier = Modifier) {
    // With no frame yet, a checkerboard placeholder is drawn instead of an empty area.
    when (bitmap) {
        null -> {
            val veryDark = surfaceContainerLowest
            val checkerColor = Color(0xFF0E0E0E)
            // Remembered without keys, so the lambda keeps the colours from the first composition;
            // size is read inside the draw scope, so resizing still redraws correctly.
            val drawChecker: DrawScope.() -> Unit = remember {
                {
                    val tile = 16f
                    // Adding 1 covers a partial tile at the edge: a 100 px wide canvas gives 6 + 1
                    // = 7 columns reaching 112 px, so no strip is left unpainted.
                    val cols = (size.width / tile).toInt() + 1
                    val rows = (size.height / tile).toInt() + 1
                    for (row in 0 until rows) {
                        for (col in 0 until cols) {
                            // The parity of row plus column alternates the colours: (0,0) is the
                            // dark base, (0,1) and (1,0) use the checker colour, and (1,1) is dark
                            // again.
                            val c = if ((row + col) % 2 == 0) veryDark else checkerColor
                            drawRect(c, topLeft = Offset(col * tile, row * tile), size = Size(tile, tile))
                        }
                    }
                }
            }
            Canvas(modifier = modifier, onDraw = drawChecker)
        }
        else -> {
            // The Android bitmap is wrapped for Compose drawing on every recomposition of this
            // branch.
            val imageBitmap = bitmap.asImageBitmap()
            // The draw lambda is recreated only when the wrapped bitmap changes.
            val drawFrame: DrawScope.() -> Unit = remember(imageBitmap) {
                { drawImage(imageBitmap, dstSize = IntSize(size.width.toInt(), size.height.toInt())) }
            }
            Canvas(modifier = modifier, onDraw = drawFrame)
        }
    }
}
