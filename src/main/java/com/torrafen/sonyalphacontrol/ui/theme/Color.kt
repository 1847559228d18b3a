/*
 * Defines the app's fixed colours as opaque ARGB values (alpha FF). The first group covers
 * Material 3 roles: surface tones, accents, error and outline. Theme.kt places most of them in its
 * dark colour scheme, but not OnPrimaryFixed. The HUD colours at the end are not part of that
 * scheme.
 */
package com.torrafen.sonyalphacontrol.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The surface greys grow lighter from SurfaceContainerLowest (0E) up to SurfaceBright (3A), and
 * SurfaceDim (13) sits between Lowest and Low.
 */
val SurfaceDim = Color(0xFF131313)
val SurfaceContainerLowest = Color(0xFF0E0E0E)
val SurfaceContainerLow = Color(0xFF1C1B1B)
val SurfaceContainer = Color(0xFF201F1F)
val SurfaceContainerHigh = Color(0xFF2A2A2A)
val SurfaceContainerHighest = Color(0xFF353534)
val SurfaceBright = Color(0xFF3A3939)

val Primary = Color(0xFFFFB693)
val PrimaryContainer = Color(0xFFFF6B00)
val OnPrimary = Color(0xFF561F00)
val OnPrimaryContainer = Color(0xFF572000)
val OnPrimaryFixed = Color(0xFF351000)

val Secondary = Color(0xFF4CD6FB)
val SecondaryContainer = Color(0xFF00B2D6)
val OnSecondary = Color(0xFF003642)

val Tertiary = Color(0xFFC7C6C6)
val TertiaryContainer = Color(0xFF999999)
/**
 * OnSurface, OnBackground and InverseSurface share one value, so changing one leaves the others as
 * they are.
 */
val OnSurface = Color(0xFFE5E2E1)
val OnSurfaceVariant = Color(0xFFE2BFB0)
val OnBackground = Color(0xFFE5E2E1)

val Error = Color(0xFFFFB4AB)
val ErrorContainer = Color(0xFF93000A)
val OnError = Color(0xFF690005)

val Outline = Color(0xFFA98A7D)
val OutlineVariant = Color(0xFF5A4136)
val InverseSurface = Color(0xFFE5E2E1)
val InverseOnSurface = Color(0xFF313030)
val InversePrimary = Color(0xFFA04100)

// HUD-specific colors
val HudGreen = Color(0xFF00FF88)
val HudRed = Color(0xFFFF4444)
val HudAmber = Color(0xFFFFBB00)
/**
 * HudCyan has the same value as Secondary but is a separate constant, so editing either one does
 * not change the other.
 */
val HudCyan = Color(0xFF4CD6FB)
val RecRed = Color(0xFFFF3333)
