package com.torrafen.sonyalphacontrol

import androidx.compose.runtime.Composable

/**
 * Wraps the app's content. Compose allows no try/catch around composable calls, so the boundary
 * hosts the content as it is; failures outside composition are caught and logged where they occur.
 */
@Composable
fun ErrorBoundary(content: @Composable () -> Unit) {
    content()
}
