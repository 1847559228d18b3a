/*
 * Named exposure preset, all values held as strings; focus mode defaults to AF-C.
 */
package com.torrafen.sonyalphacontrol.ui.components

data class ShutterPreset(
    val name: String,
    val shutterSpeed: String,
    val aperture: String,
    val iso: String,
    val focusMode: String = "AF-C",
)
