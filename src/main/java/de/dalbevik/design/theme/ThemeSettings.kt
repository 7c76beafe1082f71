package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color

/**
 * Persisted theming configuration.
 *
 * @property mode theme family (system / light / dark).
 * @property pureBlack use true-black surfaces when dark mode is active.
 * @property darkBrightness brightness of the dark theme.
 * @property accentSource where the accent color comes from.
 * @property customAccent the user-chosen accent color.
 * @property savedColors the user's saved custom colors.
 * @property preset the accent preset ([AccentPreset]).
 * @property paletteStyle the tonal-palette derivation style ([PaletteStyle]).
 * @property surfaceTint how strongly the accent hue tints surfaces.
 * @property backgroundGlow soft accent-colored glow behind the app background.
 * @property cardBrightness how far cards step from the background in brightness.
 * @property progressiveBlur use the progressive blur.
 * @property pillTransparency how see-through the pills are.
 * @property reduceEffects use fewer visual effects for a calmer UI.
 * @property uiScale global UI zoom.
 * @property cornerRadius corner rounding.
 * @property customFontPath path to an imported font file, or null for the system font.
 * @property exclusiveSections only the section being opened displays its content.
 */
data class ThemeSettings(
    val mode: ThemeMode = ThemeMode.SYSTEM,
    val pureBlack: Boolean = false,
    val darkBrightness: Float = 0f,
    val accentSource: AccentSource = AccentSource.DEFAULT,
    val customAccent: Color = DalbevikDefaults.accent,
    val savedColors: List<Color> = emptyList(),
    val preset: AccentPreset = AccentPreset.SAPPHIRE,
    val paletteStyle: PaletteStyle = PaletteStyle.FIDELITY,
    val surfaceTint: Float = 1f,
    val backgroundGlow: Boolean = true,
    val cardBrightness: Float = 0f,
    val progressiveBlur: Boolean = true,
    val pillTransparency: Float = 0.45f,
    val reduceEffects: Boolean = false,
    val uiScale: Float = 1f,
    val cornerRadius: Float = 14f,
    val customFontPath: String? = null,
    val exclusiveSections: Boolean = true,
)
