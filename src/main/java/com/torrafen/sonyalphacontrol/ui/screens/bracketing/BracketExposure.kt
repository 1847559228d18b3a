/*
 * Pairs an EV offset with a shutter speed string; captured starts false.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing

data class BracketExposure(
    val evOffset: Float,
    val shutterSpeed: String,
    val captured: Boolean = false,
)
