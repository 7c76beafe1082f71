/*
 * Resolves which world surfaces and accent apply to a polarity, orders the worlds offered per
 * design style, and fuses a world into a Material ColorScheme. worldColors reads the active
 * world's colors. worldAccent takes that world's accent, but only while accentSource is DEFAULT.
 * withWorld then takes both results along with a base scheme. When there are no world colors,
 * withWorld returns the base scheme unchanged, so an accent on its own is never applied.
 */
package de.dalbevik.design.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.materialkolor.hct.Hct

/** The active world's surfaces for a polarity, if it has any. */
fun worldColors(settings: ThemeSettings, isDark: Boolean): SurfaceColors? =
    if (isDark) settings.activeDarkWorld.colors else settings.activeLightWorld.colors

/**
 * Whether the Myzel design is active with its device world for the polarity: Graphit on dark,
 * ALU on light.
 */
fun isMyzelDeviceWorld(settings: ThemeSettings, isDark: Boolean): Boolean =
    settings.design == DesignStyle.MYZEL &&
        when {
            // Only the Myzel-specific world fields are checked here. Whatever they hold, the
            // result is false unless the design is MYZEL.
            isDark -> settings.myzelDarkWorld == DarkWorld.GRAPHITE
            else -> settings.myzelLightWorld == LightWorld.ALU
        }

/**
 * The light worlds to offer for [style]: the style's own first, then the style-less ones.
 */
fun lightWorlds(style: DesignStyle): List<LightWorld> =
    LightWorld.entries.filter { it.style == style } + LightWorld.entries.filter { it.style == null }

/** The dark worlds to offer for [style], Graphit first under Myzel. */
fun darkWorlds(style: DesignStyle): List<DarkWorld> =
    if (style == DesignStyle.MYZEL) listOf(DarkWorld.GRAPHITE) + (DarkWorld.entries - DarkWorld.GRAPHITE) else DarkWorld.entries

/** A world-carried accent, honoured only while the preference is the default one. */
fun worldAccent(settings: ThemeSettings, isDark: Boolean): WorldAccent? =
    worldColors(settings, isDark)?.accent?.takeIf { settings.accentSource == AccentSource.DEFAULT }

/**
 * Fuses the world's surfaces — and, when given, its [accent] — into the scheme. Roles the world
 * doesn't cover keep the scheme's values; without world colors the scheme is returned as is.
 */
fun withWorld(scheme: ColorScheme, colors: SurfaceColors?, isDark: Boolean, accent: WorldAccent?): ColorScheme {
    // Returning here also drops any accent that was passed, because the accent is applied only
    // inside the copy below.
    if (colors == null) return scheme
    // The hue always comes from the base scheme's primary, even when an accent is given. The
    // containers built from it are used only where the accent supplies no value.
    val hue = Hct.fromInt(scheme.primary.toArgb()).hue
    // tone() keeps that hue and sets the HCT chroma and a tone from 0 to 100. On light, the
    // container sits at tone 90 and its content at tone 25, a gap of 65 tone steps that keeps the
    // text legible.
    fun tone(chroma: Double, tone: Double) = Color(Hct.from(hue, chroma, tone).toInt())
    // Accent-less containers: the primary's hue at a chroma and tone fitting the polarity.
    val container = if (isDark) tone(28.0, 28.0) else tone(24.0, 90.0)
    // On dark the ordering flips: the container is at tone 28 with its content at tone 90.
    val onContainer = if (isDark) tone(16.0, 90.0) else tone(48.0, 25.0)
    // A line that doesn't read light is replaced by a step from the background toward the text.
    val line = if (colors.line.readsLight()) colors.line
    else mixedWith(colors.background, colors.textVariant, 0.20f)
    // The line must be settled before this point because light's variant mixes the background with
    // it at 0.60. Dark's variant mixes raised with textVariant at 0.08 instead. The variant serves
    // both surfaceVariant and surfaceContainerLow.
    val variant = if (isDark) mixedWith(colors.raised, colors.textVariant, 0.08f)
    else mixedWith(colors.background, line, 0.60f)
    // Roles not named in this copy, such as secondary and tertiary, keep the base scheme's values.
    // surface mirrors background, and raised fills both surfaceBright and surfaceContainerHighest.
    return scheme.copy(
        background = colors.background,
        onBackground = colors.text,
        surface = colors.background,
        onSurface = colors.text,
        surfaceVariant = variant,
        onSurfaceVariant = colors.textVariant,
        surfaceContainer = if (isDark) mixedWith(colors.background, Color.Black, 0.20f)
        else mixedWith(colors.background, line, 0.40f),
        surfaceBright = colors.raised,
        surfaceDim = if (isDark) mixedWith(colors.background, Color.Black, 0.25f)
        else mixedWith(colors.card, Color.White, 0.50f),
        surfaceContainerLowest = mixedWith(colors.background, colors.card, 0.50f),
        surfaceContainerLow = variant,
        surfaceContainerHigh = colors.card,
        surfaceContainerHighest = colors.raised,
        outline = mixedWith(colors.textVariant, colors.background, 0.35f),
        outlineVariant = colors.line,
        primary = accent?.color ?: scheme.primary,
        onPrimary = accent?.onColor ?: scheme.onPrimary,
        surfaceTint = accent?.color ?: scheme.surfaceTint,
        primaryContainer = accent?.container ?: container,
        onPrimaryContainer = accent?.onContainer ?: onContainer,
        secondaryContainer = accent?.selection ?: container,
        onSecondaryContainer = accent?.onSelection ?: onContainer,
        errorContainer = accent?.danger ?: scheme.errorContainer,
        onErrorContainer = accent?.onDanger ?: scheme.onErrorContainer,
    )
}
