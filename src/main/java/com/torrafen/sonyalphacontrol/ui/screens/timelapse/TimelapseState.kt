/*
 * Immutable snapshot of the timelapse settings and run progress: shot interval and count, start
 * delay, optional exposure and focal ramps between start and end values, and the run status with
 * preformatted time and result strings.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse

/**
 * The default video text agrees with the other defaults: 500 shots at 25 fps give the stated 20 s
 * clip.
 */
data class TimelapseState(
    val intervalSeconds: Int = 15,
    val totalShots: Int = 500,
    val startDelay: StartDelay = StartDelay.FIVE,
    // Exposure ramping
    val exposureRampingEnabled: Boolean = false,
    val rampStartIso: Int = 100,
    val rampEndIso: Int = 800,
    val rampStartAperture: Float = 3.5f,
    val rampEndAperture: Float = 3.5f,
    val rampStartShutter: String = "1/250",
    val rampEndShutter: String = "1/30",
    val rampCurve: String = "LINEAR",
    // Focal ramping
    val focalRampingEnabled: Boolean = false,
    val focalStart: Int = 24,
    val focalEnd: Int = 240,
    // Status
    val status: TimelapseStatus = TimelapseStatus.IDLE,
    val currentShot: Int = 0,
    val startTime: String = "",
    val elapsedTime: String = "00:00",
    val countdownRemaining: Int = 0,
    val estimatedDuration: String = "2h 30m",
    val resultVideoInfo: String = "500 frames → 20s video @ 25fps"
)
