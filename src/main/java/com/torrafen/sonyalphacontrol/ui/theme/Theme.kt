/*
 * Wraps app content in a Material 3 theme that always uses a single dark colour scheme built from
 * Color.kt, along with the Typography value. It also turns the window's system bars transparent
 * with light icons. The bar setup runs only outside edit mode.
 */
package com.torrafen.sonyalphacontrol.ui.theme

import android.app.Activity
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps the palette onto Material roles: background, surface and surfaceDim all take SurfaceDim,
 * and surfaceVariant reuses SurfaceContainerHighest. Any role not set here keeps darkColorScheme's
 * default.
 */
private val SonyDarkColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = OnPrimary,
    primaryContainer = PrimaryContainer,
    onPrimaryContainer = OnPrimaryContainer,
    inversePrimary = InversePrimary,
    secondary = Secondary,
    onSecondary = OnSecondary,
    secondaryContainer = SecondaryContainer,
    tertiary = Tertiary,
    tertiaryContainer = TertiaryContainer,
    background = SurfaceDim,
    onBackground = OnBackground,
    surface = SurfaceDim,
    onSurface = OnSurface,
    surfaceVariant = SurfaceContainerHighest,
    onSurfaceVariant = OnSurfaceVariant,
    inverseSurface = InverseSurface,
    inverseOnSurface = InverseOnSurface,
    error = Error,
    onError = OnError,
    errorContainer = ErrorContainer,
    outline = Outline,
    outlineVariant = OutlineVariant,
    surfaceBright = SurfaceBright,
    surfaceContainer = SurfaceContainer,
    surfaceContainerHigh = SurfaceContainerHigh,
    surfaceContainerHighest = SurfaceContainerHighest,
    surfaceContainerLow = SurfaceContainerLow,
    surfaceContainerLowest = SurfaceContainerLowest,
    surfaceDim = SurfaceDim,
)

@Composable
fun SonyAlphaTheme(
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // In edit mode, such as a layout preview, there is no real Activity window, so this skips the
    // cast and the window changes below.
    if (!view.isInEditMode) {
        // Transparent system bars for edge-to-edge
        SideEffect {
            // SideEffect runs after each successful composition, and the cast requires the view's
            // context to be the Activity itself.
            val window = (view.context as Activity).window
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT
            val insetsController = WindowCompat.getInsetsController(window, view)
            // Setting these to false asks for light bar icons, which stay readable over
            // transparent bars on the dark surfaces.
            insetsController.isAppearanceLightStatusBars = false
            insetsController.isAppearanceLightNavigationBars = false
        }
    }

    MaterialTheme(
        colorScheme = SonyDarkColorScheme,
        typography = Typography,
        // Text and icons given no colour of their own draw in OnSurface, readable on the dark screens.
        content = { CompositionLocalProvider(LocalContentColor provides OnSurface, content) },
    )
}
