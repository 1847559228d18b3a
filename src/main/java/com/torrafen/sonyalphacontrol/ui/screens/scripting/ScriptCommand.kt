/*
 * Pairs a command kind with string-keyed string parameters, which default to an empty map.
 */
package com.torrafen.sonyalphacontrol.ui.screens.scripting

data class ScriptCommand(
    val type: CommandType,
    val params: Map<String, String> = emptyMap(),
)
