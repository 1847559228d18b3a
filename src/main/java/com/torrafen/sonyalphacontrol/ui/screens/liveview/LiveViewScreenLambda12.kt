package com.torrafen.sonyalphacontrol.ui.screens.liveview

import androidx.compose.runtime.Composer

/**
 * Holds every argument of liveViewScreenLambda so the same call can be repeated later with
 * identical values.
 */
class LiveViewScreenLambda12(
    val callback0: () -> Unit,
    val callback1: () -> Unit,
    val callback2: () -> Unit,
    val callback3: () -> Unit,
    val callback4: () -> Unit,
    val callback5: () -> Unit,
    val callback6: () -> Unit,
    val callback7: () -> Unit,
    val callback8: () -> Unit,
    val callback9: () -> Unit,
    val callback10: () -> Unit,
    val viewModel: LiveViewViewModel,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Argument order must match liveViewScreenLambda exactly. Only composer and flags come from
     * the caller.
     */
    override fun invoke(
        composer: Composer,
        flags: Int
    ) = liveViewScreenLambda(
        callback0,
        callback1,
        callback2,
        callback3,
        callback4,
        callback5,
        callback6,
        callback7,
        callback8,
        callback9,
        callback10,
        viewModel,
        changed,
        changed1,
        defaults,
        composer,
        flags
    )
}
