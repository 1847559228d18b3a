/*
 * Holds a named, described script as an ordered command list, optionally built in.
 */
package com.torrafen.sonyalphacontrol.ui.screens.scripting

data class CameraScript(
    val name: String,
    val description: String,
    val commands: List<ScriptCommand>,
    val isBuiltIn: Boolean = false,
)
