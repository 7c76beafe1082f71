package de.dalbevik.design.theme

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.provider.Settings
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.materialkolor.dynamicColorScheme
import com.materialkolor.hct.Hct
import java.io.File
import kotlin.math.min

/**
 * These defaults are only seen by composables outside DalbevikTheme; inside it, every one of
 * these locals is provided.
 */
val LocalDesignEffects = staticCompositionLocalOf {
    DesignEffects(blur = true, shadows = true, richMotion = true)
}

val LocalDesignShapes = staticCompositionLocalOf {
    DesignShapes(group = 14.dp, inner = 4.dp, rowGap = 3f.dp)
}

val LocalThemeSettings = staticCompositionLocalOf { ThemeSettings() }

val LocalIsDarkTheme = staticCompositionLocalOf { false }

/**
 * The app theme: builds the color scheme from the accent and [ThemeSettings], a
 * corner-radius shape scale and an optional custom-font typography. Wraps
 * [MaterialTheme] for the primitives and provides the design colors, effects,
 * shapes, settings and dark flag via CompositionLocals.
 *
 * - accent ([AccentSource]) and palette ([PaletteStyle], via material-kolor)
 *   control the color scheme;
 * - dark brightness, card brightness, surface tint and pure black adjust surfaces;
 * - the corner-radius scale and UI scale apply to the whole app;
 * - status and navigation bar icons follow the light/dark mode derived from [ThemeMode].
 */
@Composable
fun DalbevikTheme(
    settings: ThemeSettings,
    fallbackAccent: Color = DalbevikDefaults.accent,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current

    // ---- Resolve light vs dark
    val systemDark = rememberSystemDark()
    val isDark = when (settings.mode) {
        ThemeMode.SYSTEM -> systemDark.value
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

    val scheme = remember(settings, fallbackAccent, isDark) {
        buildColorScheme(context, settings, fallbackAccent, isDark)
    }

    val designColors = remember(
        scheme, isDark, settings.pureBlack, settings.surfaceTint, settings.backgroundGlow,
    ) {
        // Pure black is only honoured in dark mode, matching buildColorScheme, so a light theme
        // never gets black surfaces.
        designColors(
            scheme = scheme,
            isDark = isDark,
            noTint = isDark && settings.pureBlack,
            // Without the background glow no surface tint reaches the design colors.
            tint = if (settings.backgroundGlow) settings.surfaceTint else 0f,
        )
    }

    // ---- Effects (switched off by reduceEffects; animations also by the
    // system "remove animations" setting).
    val effects = remember(settings, isDark) {
        val reduce = settings.reduceEffects
        DesignEffects(
            blur = !reduce && settings.progressiveBlur,
            shadows = !reduce,
            richMotion = !reduce && !areSystemAnimationsOff(context),
            pillOpacity = 1f - settings.pillTransparency.coerceIn(0f, 0.8f),
        )
    }

    // ---- Corner-radius scale (whole app, proportional steps)
    val r = settings.cornerRadius.coerceIn(0f, 32f)
    val shapes = remember(r) {
        Shapes(
            extraSmall = RoundedCornerShape(min(r, 4f).dp),
            small      = RoundedCornerShape(min(r, 8f).dp),
            medium     = RoundedCornerShape((r * 0.6f).dp),
            large      = RoundedCornerShape(r.dp),
            extraLarge = RoundedCornerShape((r * 1.4f).dp),
        )
    }

    val shapeTokens = remember(r) {
        // rowGap stays fixed at 3 dp whatever the corner-radius setting is.
        DesignShapes(group = r.dp, inner = min(r, 4f).dp, rowGap = 3f.dp)
    }

    val typography = remember(settings.customFontPath, settings.design) {
        buildTypography(settings.customFontPath, settings.design)
    }

    // ---- Status + nav bar icon contrast follows the active theme.
    val view = LocalView.current
    // Layout previews run without a real window, so the bar appearance is only touched on a
    // device.
    if (!view.isInEditMode) {
        SideEffect {
            // When the view's context is not an Activity, there is no window to style and the bars
            // are left as they are.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = !isDark
                isAppearanceLightNavigationBars = !isDark
            }
        }
    }

    // ---- UI scale (applies via Density, so text and graphics scale together)
    val parent = LocalDensity.current
    // For example, a parent density of 2.75 at scale 1.15 becomes about 3.16. fontScale is kept,
    // so the user's system font size still applies on top.
    val scale = settings.uiScale.coerceIn(0.85f, 1.15f)

    CompositionLocalProvider(
        LocalDensity provides Density(
            density = parent.density * scale,
            fontScale = parent.fontScale,
        ),
        LocalDesignEffects provides effects,
        LocalDesignShapes provides shapeTokens,
        LocalThemeSettings provides settings,
        LocalIsDarkTheme provides isDark,
        LocalDesignColors provides designColors,
    ) {
        MaterialTheme(
            colorScheme = scheme,
            shapes = shapes,
            typography = typography,
            content = content,
        )
    }
}

// ---------------------------------------------------------------------------
// System dark mode (live)
// ---------------------------------------------------------------------------

@Composable
private fun rememberSystemDark(): State<Boolean> {
    val context = LocalContext.current.applicationContext
    // The seed value comes from the system resources, not this context's configuration, so it
    // reflects the device-wide night mode even if the activity overrides uiMode.
    val state = remember { mutableStateOf(isSystemDark()) }
    DisposableEffect(context) {
        val callbacks = object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                state.value = isNight(newConfig)
            }
            override fun onLowMemory() = Unit
        }
        context.registerComponentCallbacks(callbacks)
        // Runs after registration, so a configuration change that happens between the first
        // composition and registering the callbacks is still picked up.
        state.value = isSystemDark() // re-read after a (possible) change while unregistered
        onDispose { context.unregisterComponentCallbacks(callbacks) }
    }
    return state
}

// ---------------------------------------------------------------------------
// Color-scheme builder: source → material-kolor → our overlays
// ---------------------------------------------------------------------------

fun resolveAccent(
    context: Context,
    settings: ThemeSettings,
    defaultAccent: Color,
): Color = when (settings.accentSource) {
    AccentSource.DEFAULT -> defaultAccent
    // The platform accent colour resource exists from API 31 on.
    AccentSource.DYNAMIC -> Color(context.getColor(android.R.color.system_accent1_500))
    AccentSource.CUSTOM -> settings.customAccent
    AccentSource.PRESET -> settings.preset.color
}

private fun isSystemDark(): Boolean =
    isNight(Resources.getSystem().configuration)

private fun isNight(configuration: Configuration): Boolean =
    configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * The full scheme pipeline:
 *
 * 1. **Base** — a *dynamic* accent with the *Tonal Spot* style uses the system's
 *    dynamic Material scheme. Any other pairing generates the scheme from the
 *    resolved accent via material-kolor with the chosen [PaletteStyle].
 * 2. **Modifiers** — accent surfaces, dark brightness (dark, non-pure-black only),
 *    surface tint and card brightness, in that order.
 */
fun buildColorScheme(
    context: Context,
    settings: ThemeSettings,
    defaultAccent: Color,
    isDark: Boolean,
): ColorScheme {
    // The pure-black setting has no effect in light mode.
    val pureBlack = isDark && settings.pureBlack
    // Only this pairing uses the platform's own dynamic scheme. Dynamic accent with any other
    // style still goes through material-kolor, seeded from the system accent colour.
    val extractedStyle =
        settings.accentSource == AccentSource.DYNAMIC &&
            settings.paletteStyle == PaletteStyle.TONAL_SPOT

    val base = if (extractedStyle) {
        (if (isDark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context))
            .let { if (pureBlack) it.withPureBlack() else it }
    } else {
        dynamicColorScheme(
            seedColor = settings.styleAccent(resolveAccent(context, settings, defaultAccent)),
            isDark = isDark,
            isAmoled = pureBlack,
            style = settings.paletteStyle.toKolorStyle(),
        )
    }

    // Accent identity on the neutral surfaces, then toning.
    val accented = base.withAccentSurfaces(isDark = isDark, amoled = pureBlack)

    // Dark brightness is skipped for pure black, otherwise it would raise the tone of the black
    // background and surfaces. The order matters: dark brightness, then surface tint, then card
    // brightness, each working on the previous result.
    // The active colour world's surfaces (and its accent) go over the toned scheme.
    val toned = (if (isDark && !pureBlack) accented.withDarkBrightness(settings.darkBrightness) else accented)
        .withSurfaceTint(settings.surfaceTint)
        .withCardBrightness(settings.cardBrightness, isDark)
    return withWorld(toned, worldColors(settings, isDark), isDark, worldAccent(settings, isDark))
}

/**
 * Bakes the accent into the surface roles:
 *
 * - **Light** — the container roles get an 18% wash of primary (28% for the
 *   outline variant); the background follows the plain surface.
 * - **Dark** — every surface role gets 12% primary mixed in and is then darkened
 *   slightly; the accent roles and outlines are darkened a touch as well.
 */
private fun ColorScheme.withAccentSurfaces(isDark: Boolean, amoled: Boolean): ColorScheme {
    if (!isDark) {
        // Everything washes toward primary, staying light.
        val washStrong = mixedWith(surfaceContainerHighest, primary, 0.18f)
        val washMed = mixedWith(surfaceContainer, primary, 0.18f)
        val washSoft = mixedWith(surfaceContainerHigh, primary, 0.18f)
        return copy(
            background = surface,
            surfaceVariant = washStrong,
            surfaceContainerHighest = washStrong,
            surfaceContainer = washMed,
            surfaceContainerHigh = washSoft,
            outlineVariant = mixedWith(outlineVariant, primary, 0.28f),
        )
    }

    // Mixes black into [color] by [amount].
    fun darker(color: Color, amount: Float): Color = mixedWith(color, Color.Black, amount)

    // Mixes the scheme's original primary into [color], then darkens it.
    fun accented(color: Color, darken: Float = 0.14f): Color =
        darker(mixedWith(color, this.primary, 0.12f), darken)

    // These locals shadow the receiver's properties. `this.primary` inside accented() and the
    // outline mixes still reads the scheme's original primary, not the darkened one declared
    // below, so reordering these lines does not change the mix colour.
    val surface = accented(surface)
    val surfaceContainerHighest = accented(surfaceContainerHighest)
    val primary = darker(primary, 0.08f)
    val primaryContainer = darker(primaryContainer, 0.12f)
    val secondary = darker(secondary, 0.08f)
    val secondaryContainer = darker(secondaryContainer, 0.12f)
    val tertiary = darker(tertiary, 0.08f)
    val tertiaryContainer = darker(tertiaryContainer, 0.12f)
    val surfaceDim = accented(surfaceDim)
    val surfaceBright = accented(surfaceBright, darken = 0.12f)
    val surfaceContainerLowest = accented(surfaceContainerLowest)
    val surfaceContainerLow = accented(surfaceContainerLow)
    val surfaceContainer = accented(surfaceContainer)
    val surfaceContainerHigh = accented(surfaceContainerHigh)
    val outline = darker(
        mixedWith(outline, this.primary, 0.18f),
        0.07f,
    )
    val outlineVariant = darker(
        mixedWith(outlineVariant, this.primary, 0.18f),
        0.09f,
    )
    val scheme = copy(
        primary = primary,
        primaryContainer = primaryContainer,
        secondary = secondary,
        secondaryContainer = secondaryContainer,
        tertiary = tertiary,
        tertiaryContainer = tertiaryContainer,
        background = surface,
        surface = surface,
        surfaceVariant = surfaceContainerHighest,
        surfaceContainerHighest = surfaceContainerHighest,
        surfaceTint = darker(surfaceTint, 0.06f),
        outline = outline,
        outlineVariant = outlineVariant,
        surfaceBright = surfaceBright,
        surfaceDim = surfaceDim,
        surfaceContainer = surfaceContainer,
        surfaceContainerHigh = surfaceContainerHigh,
        surfaceContainerLow = surfaceContainerLow,
        surfaceContainerLowest = surfaceContainerLowest,
    )
    // Pure black is applied after accenting, so the 12% primary mix never lifts those four roles
    // off black.
    return if (amoled) scheme.withPureBlack() else scheme
}

/**
 * Dark brightness `t` ∈ [0,1] (applied in dark, non-pure-black modes only).
 * Raises the HCT tone of the surface and container roles by up to a per-role
 * amount, scaled by `t`.
 */
private fun ColorScheme.withDarkBrightness(t: Float): ColorScheme {
    val b = t.coerceIn(0f, 1f).toDouble()
    // Zero (or any negative input, after clamping) leaves the scheme unchanged and skips the HCT
    // round trips.
    if (b == 0.0) return this

    /** Raises this color's tone by [maxTone] scaled by [f], capped at 100. */
    fun Color.lighter(f: Double, maxTone: Double): Color {
        val from = Hct.fromInt(toArgb())
        // For example, surface tone 6 with b = 0.5 and maxTone 10 becomes 11. Only the upper bound
        // needs a cap, since b is never negative here.
        val tone = (from.tone + (maxTone * f)).coerceAtMost(100.0)
        return Color(Hct.from(from.hue, from.chroma, tone).toInt())
    }

    return copy(
        primaryContainer = primaryContainer.lighter(b, maxTone = 8.0),
        secondaryContainer = secondaryContainer.lighter(b, maxTone = 8.0),
        tertiaryContainer = tertiaryContainer.lighter(b, maxTone = 8.0),
        background = background.lighter(b, maxTone = 10.0),
        surface = surface.lighter(b, maxTone = 10.0),
        surfaceDim = surfaceDim.lighter(b, maxTone = 10.0),
        surfaceBright = surfaceBright.lighter(b, maxTone = 14.0),
        surfaceContainerLowest = surfaceContainerLowest.lighter(b, maxTone = 8.0),
        surfaceContainerLow = surfaceContainerLow.lighter(b, maxTone = 12.0),
        surfaceContainer = surfaceContainer.lighter(b, maxTone = 16.0),
        surfaceContainerHigh = surfaceContainerHigh.lighter(b, maxTone = 15.0),
        surfaceVariant = surfaceVariant.lighter(b, maxTone = 6.0),
        surfaceContainerHighest = surfaceContainerHighest.lighter(b, maxTone = 14.0),
        outlineVariant = outlineVariant.lighter(b, maxTone = 8.0),
    )
}

/**
 * Card brightness `t` ∈ [-1, 1] (works in all modes): shifts the HCT tone of the
 * container and surface-variant roles by an amount scaled by `t`.
 */
private fun ColorScheme.withCardBrightness(t: Float, isDark: Boolean): ColorScheme {
    val b = t.coerceIn(-1f, 1f).toDouble()
    if (b == 0.0) return this
    // The range is asymmetric per mode. For example, b = 0.5 in dark gives +7 tone and b = −0.5 in
    // light gives −3.
    val amount = b * if (isDark) {
        if (b > 0) 14.0 else 8.0
    } else {
        if (b > 0) 16.0 else 6.0
    }

    // The accent containers only move when brightening in dark mode, by half the amount.
    val step = if (isDark && b > 0) amount / 2.0 else 0.0

    /** [color] with its HCT tone shifted by [amount], clamped to 0..100. */
    fun shifted(color: Color, amount: Double): Color {
        val hct = Hct.fromInt(color.toArgb())
        // The tone is clamped to 0..100 in both directions, because b may be negative.
        return Color(Hct.from(hct.hue, hct.chroma, (hct.tone + amount).coerceIn(0.0, 100.0)).toInt())
    }

    return copy(
        primaryContainer = shifted(primaryContainer, step),
        secondaryContainer = shifted(secondaryContainer, step),
        tertiaryContainer = shifted(tertiaryContainer, step),
        surfaceContainerLow = shifted(surfaceContainerLow, amount),
        surfaceContainer = shifted(surfaceContainer, amount),
        surfaceContainerHigh = shifted(surfaceContainerHigh, amount),
        surfaceVariant = shifted(surfaceVariant, amount),
        surfaceContainerHighest = shifted(surfaceContainerHighest, amount),
    )
}

/** Pure black (AMOLED): background, surface, surfaceDim and the lowest container become black. */
private fun ColorScheme.withPureBlack(): ColorScheme = copy(
    background = Color.Black,
    surface = Color.Black,
    surfaceDim = Color.Black,
    surfaceContainerLowest = Color.Black,
)

/**
 * Surface tint `t` ∈ [0, 2]: scales the chroma of the surface roles by the
 * strength (1 leaves the scheme untouched). Near-neutral roles take the accent
 * hue and only gain chroma above 1. Tones never change.
 */
private fun ColorScheme.withSurfaceTint(t: Float): ColorScheme {
    // Above 1 the strength rises three times as fast.
    val x = t.coerceIn(0f, 2f)
    // The input is clamped to 0..2 and mapped piecewise: 0.5 gives 0.5, 1 gives 1 (no-op), 1.5
    // gives 2.5, and 2 gives 4.
    val strength = if (x <= 1f) x else 1f + (x - 1f) * 3f
    // A strength of exactly 1 would leave every role unchanged, so the scheme is returned as is.
    if (strength == 1f) return this
    val hue = Hct.fromInt(primary.toArgb()).hue

    fun Color.tinted(strength: Float, accentHue: Double): Color {
        val hct = Hct.fromInt(toArgb())
        // Near-grey roles (chroma below 1) have no usable hue of their own. They take the
        // primary's hue and get chroma only above strength 1, so strength 2.5 gives 1.5 × 6 = 9,
        // and anything up to 1 gives 0. Other roles scale their existing chroma, so 0 strips them
        // to grey.
        val chroma = if (hct.chroma < 1.0) (strength - 1f).coerceAtLeast(0f) * 6.0 else strength * hct.chroma
        return Color(Hct.from(if (hct.chroma < 1.0) accentHue else hct.hue, chroma, hct.tone).toInt())
    }

    return copy(
        background = background.tinted(strength, hue),
        surface = surface.tinted(strength, hue),
        surfaceVariant = surfaceVariant.tinted(strength, hue),
        surfaceDim = surfaceDim.tinted(strength, hue),
        surfaceBright = surfaceBright.tinted(strength, hue),
        surfaceContainer = surfaceContainer.tinted(strength, hue),
        surfaceContainerHigh = surfaceContainerHigh.tinted(strength, hue),
        surfaceContainerHighest = surfaceContainerHighest.tinted(strength, hue),
        surfaceContainerLow = surfaceContainerLow.tinted(strength, hue),
        surfaceContainerLowest = surfaceContainerLowest.tinted(strength, hue),
    )
}

/** Maps the settings enum onto material-kolor's palette styles. */
private fun PaletteStyle.toKolorStyle(): com.materialkolor.PaletteStyle = when (this) {
    PaletteStyle.TONAL_SPOT -> com.materialkolor.PaletteStyle.TonalSpot
    PaletteStyle.NEUTRAL -> com.materialkolor.PaletteStyle.Neutral
    PaletteStyle.VIBRANT -> com.materialkolor.PaletteStyle.Vibrant
    PaletteStyle.EXPRESSIVE -> com.materialkolor.PaletteStyle.Expressive
    PaletteStyle.RAINBOW -> com.materialkolor.PaletteStyle.Rainbow
    PaletteStyle.FRUIT_SALAD -> com.materialkolor.PaletteStyle.FruitSalad
    PaletteStyle.MONOCHROME -> com.materialkolor.PaletteStyle.Monochrome
    PaletteStyle.FIDELITY -> com.materialkolor.PaletteStyle.Fidelity
    PaletteStyle.CONTENT -> com.materialkolor.PaletteStyle.Content
}

/**
 * Builds the Typography override for a custom font file. With no file (or one
 * that fails to load) the design's typography stays (Geist under Myzel, the defaults
 * otherwise); otherwise every text style uses the custom font.
 */
private fun buildTypography(customFontPath: String?, design: DesignStyle): Typography {
    val base = if (design == DesignStyle.MYZEL) designTypography() else Typography()
    // A null path, or a path that is not an existing regular file, keeps the default typography.
    val file = customFontPath?.let(::File)?.takeIf(File::isFile) ?: return base
    // Font loading can throw on unreadable or invalid files. That also falls back to the defaults
    // instead of failing the theme.
    val family = try {
        FontFamily(Font(file))
    } catch (e: Exception) {
        return base
    }

    fun TextStyle.withFont(family: FontFamily): TextStyle = copy(fontFamily = family)

    return Typography(
        displayLarge = base.displayLarge.withFont(family),
        displayMedium = base.displayMedium.withFont(family),
        displaySmall = base.displaySmall.withFont(family),
        headlineLarge = base.headlineLarge.withFont(family),
        headlineMedium = base.headlineMedium.withFont(family),
        headlineSmall = base.headlineSmall.withFont(family),
        titleLarge = base.titleLarge.withFont(family),
        titleMedium = base.titleMedium.withFont(family),
        titleSmall = base.titleSmall.withFont(family),
        bodyLarge = base.bodyLarge.withFont(family),
        bodyMedium = base.bodyMedium.withFont(family),
        bodySmall = base.bodySmall.withFont(family),
        labelLarge = base.labelLarge.withFont(family),
        labelMedium = base.labelMedium.withFont(family),
        labelSmall = base.labelSmall.withFont(family),
    )
}

/** True when the system-wide "remove animations" (zero animator scale) is set. */
fun areSystemAnimationsOff(context: Context): Boolean =
    Settings.Global.getFloat(
        context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
    ) == 0f
