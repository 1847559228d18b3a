/*
 * Names the four HUD tabs; LensHudState.activeTab stores the chosen one.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud

enum class HudTab {
    DOF,
    STAB,
    QUALITY,
    DISTORTION
}
