/*
 * Holds high and low point lists as integer pairs, empty by default.
 */
package com.torrafen.sonyalphacontrol.ui.components

data class ZebraRegions(
    val highPoints: List<Pair<Int, Int>> = emptyList(),
    val lowPoints: List<Pair<Int, Int>> = emptyList(),
)
