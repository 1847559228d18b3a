package com.torrafen.sonyalphacontrol.ui.theme

// Lower-case names under which most screens and components import the colours of Color.kt.
// (A file of their own: beside their capitalised twins they would clash on the JVM.)
val primary = Primary
val primaryContainer = PrimaryContainer
val onPrimaryFixed = OnPrimaryFixed
val secondary = Secondary
val secondaryContainer = SecondaryContainer
val onSurface = OnSurface
val outline = Outline
val outlineVariant = OutlineVariant
val surfaceDim = SurfaceDim
val surfaceContainerLowest = SurfaceContainerLowest
val surfaceContainerLow = SurfaceContainerLow
val surfaceContainerHigh = SurfaceContainerHigh
val error = Error
val hudGreen = HudGreen
val hudAmber = HudAmber
val hudCyan = HudCyan
