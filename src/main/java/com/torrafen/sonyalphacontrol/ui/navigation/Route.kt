package com.torrafen.sonyalphacontrol.ui.navigation

/**
 * Sealed class that defines every navigation destination in the app.
 * [path] is the route string of the destination.
 */
sealed class Route(val path: String) {
    /**
     * Each path must stay distinct, because two destinations sharing one route string could not be
     * told apart when navigating by that string.
     */
    data object Connection   : Route("connection")
    data object Transfer     : Route("transfer")
    data object LiveView     : Route("liveview")
    data object Monitor      : Route("monitor")
    data object Astro        : Route("astro")
    data object Timelapse    : Route("timelapse")
    data object FocusStack   : Route("focusstack")
    data object Bracketing   : Route("bracketing")
    data object Scripting    : Route("scripting")
    data object LensHud      : Route("lenshud")
    data object DollyZoom    : Route("dollyzoom")
    data object PseudoMacro  : Route("pseudomacro")
    data object FocalBracket : Route("focalbracket")
}
