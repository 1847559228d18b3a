/*
 * Offers three start delays, each holding seconds and a matching label.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse

enum class StartDelay(val seconds: Int, val label: String) {
    NONE(0, "0s"), FIVE(5, "5s"), TEN(10, "10s"),
}
