/*
 * One focal length in the bracket; when not passed, maxAperture and fov are derived from focalMm
 * through Sel24240Profile.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focalbracket

import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile

data class FocalBracketStep(
    val focalMm: Int,
    val enabled: Boolean = true,
    val maxAperture: Float = Sel24240Profile.maxAperture(focalMm),
    val fov: Float = Sel24240Profile.fieldOfViewHorizontal(focalMm),
    val captured: Boolean = false
)
