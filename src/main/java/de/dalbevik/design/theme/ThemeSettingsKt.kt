/*
 * Resolves theme choices against the selected DesignStyle. MYZEL replaces the accent and both
 * worlds with its own values, and every other design uses the stored settings.
 */
@file:JvmName("ThemeSettingsKt")

package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color

/** Presets selectable for [style]: its own presets first, then those shared by all styles. */
fun accentPresets(style: DesignStyle): List<AccentPreset> =
    AccentPreset.entries.filter { it.style == style } + AccentPreset.entries.filter { it.style == null }

/**
 * The accent actually driving the UI. The Myzel design always uses its own accent;
 * every other design uses the chosen [accent] as-is.
 */
fun ThemeSettings.styleAccent(accent: Color): Color =
    if (design == DesignStyle.MYZEL) DalbevikDefaults.myzelAccent else accent

/**
 * Under MYZEL, the stored lightWorld is ignored but not changed, so it applies again after
 * switching designs.
 */
fun ThemeSettings.getActiveLightWorld(): LightWorld =
    if (design == DesignStyle.MYZEL) myzelLightWorld else lightWorld

fun ThemeSettings.getActiveDarkWorld(): DarkWorld =
    if (design == DesignStyle.MYZEL) myzelDarkWorld else darkWorld
