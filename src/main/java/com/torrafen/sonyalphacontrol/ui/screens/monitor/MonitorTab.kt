/*
 * Names three monitor views, each with a short display label.
 */
package com.torrafen.sonyalphacontrol.ui.screens.monitor

enum class MonitorTab(val label: String) {
    WAVEFORM("WAVE"), VECTORSCOPE("VECTOR"), FALSE_COLOR("FALSE C."),
}
