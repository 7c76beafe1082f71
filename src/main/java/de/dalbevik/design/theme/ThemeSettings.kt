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
 * @property design the design style ([DesignStyle]).
 * @property lightWorld / [darkWorld] the colour worlds of the light and dark theme.
 * @property myzelLightWorld / [myzelDarkWorld] the worlds used while the Myzel design is active.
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
    val design: DesignStyle = DesignStyle.DALBEVIK,
    val lightWorld: LightWorld = LightWorld.TINTED,
    val darkWorld: DarkWorld = DarkWorld.TINTED,
    val myzelLightWorld: LightWorld = LightWorld.ALU,
    val myzelDarkWorld: DarkWorld = DarkWorld.GRAPHITE,
)

enum class ThemeMode { SYSTEM, LIGHT, DARK }

/** Dalbevik: system fonts and flat keys; Myzel: the device look (Geist Mono/Doto, graphite and alu keys). */
enum class DesignStyle { DALBEVIK, MYZEL }

enum class AccentSource { DEFAULT, DYNAMIC, CUSTOM, PRESET }

/** Accent presets; one with a [style] is offered first under that design style. */
enum class AccentPreset(val color: Color, val style: DesignStyle? = null) {
    SAPPHIRE(DalbevikDefaults.accent),
    SIGNAL(DalbevikDefaults.myzelAccent, DesignStyle.MYZEL),
}

/** How the tonal palettes are derived from the accent (material-kolor's styles). */
enum class PaletteStyle { TONAL_SPOT, NEUTRAL, VIBRANT, EXPRESSIVE, RAINBOW, FRUIT_SALAD, MONOCHROME, FIDELITY, CONTENT }

/** Light colour worlds: TINTED takes its surfaces from the accent's scheme ([colors] null). */
enum class LightWorld(val style: DesignStyle?, val colors: SurfaceColors?) {
    TINTED(null, null),
    ALU(
        DesignStyle.MYZEL,
        SurfaceColors(
            background = Device.Alu, card = Device.AluPanel, raised = Device.AluPanel, line = Device.AluBorder,
            text = Device.Ink, textVariant = Device.Label,
        ),
    ),
}

/** Dark colour worlds: TINTED takes its surfaces from the accent's scheme ([colors] null). */
enum class DarkWorld(val colors: SurfaceColors?) {
    TINTED(null),
    GRAPHITE(
        SurfaceColors(
            background = Device.Night, card = Device.NightPanel, raised = Device.NightKey, line = Device.NightBorder,
            text = Device.NightInk, textVariant = Device.NightLabel,
        ),
    ),
}


/*
 * Resolves theme choices against the selected DesignStyle. MYZEL replaces the accent and both
 * worlds with its own values, and every other design uses the stored settings.
 */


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
val ThemeSettings.activeLightWorld: LightWorld
    get() = if (design == DesignStyle.MYZEL) myzelLightWorld else lightWorld

val ThemeSettings.activeDarkWorld: DarkWorld
    get() = if (design == DesignStyle.MYZEL) myzelDarkWorld else darkWorld
