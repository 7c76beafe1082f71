package de.dalbevik.design.theme

import androidx.compose.foundation.background
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Design surface tokens derived from a Material [ColorScheme].
 *
 * A soft gradient ([BACKGROUND_STOPS], [backgroundBrush]) tints the very top of the background
 * toward the scheme's primary colour; the lower stops stay on the plain surface.
 */
data class DesignColors(
    val isDark: Boolean,
    /** Scroll-surface top->bottom stops over [BACKGROUND_STOPS]. */
    val background: List<Color>,
    val card: Color,
    val cardBorder: Color,
    val hint: Color,
    val positive: Color,
    val onPositive: Color,
    val bar: Color,
    val barBorder: Color,
    /** Accent of keys, badges and selections, with its content colour. */
    val signal: Color,
    val onSignal: Color,
    val divider: Color,
    /** Device keys: graphite (dark) and alu (light) caps with their labels and edges. */
    val graphiteKey: Color,
    val onGraphite: Color,
    val onGraphiteMuted: Color,
    val aluKey: Color,
    val aluKeyBorder: Color,
    val aluKeyEdge: Color,
    val tile: Color,
    /** LED display: its glass, lit, dim and unlit segments. */
    val display: Color,
    val displayLit: Color,
    val displayDim: Color,
    val displayOff: Color,
    val ledGreen: Color,
    val ledRed: Color,
    /** Content on the floating pill. */
    val onPill: Color,
    val onPillVariant: Color,
    val pressed: Color,
    val orangeWash: Color,
) {
    /** Vertical gradient of [background] over [BACKGROUND_STOPS], from the top to [gradientEnd]. */
    fun backgroundBrush(gradientEnd: Float = Float.POSITIVE_INFINITY): Brush =
        Brush.verticalGradient(
            *BACKGROUND_STOPS.zip(background).toTypedArray(),
            startY = 0f,
            endY = gradientEnd,
        )

    /**
     * Background lists are zipped with these stops, so they need four entries; zip drops any extra
     * entries on either side.
     */
    companion object {
        /** Where each slot of a background stop list sits in the scroll frame. */
        val BACKGROUND_STOPS = listOf(0f, 0.38f, 0.72f, 1f)
    }
}

/**
 * Light, tint 1: the top stop gets 16% primary and the 0.38 stop 8%. Dark, tint 0.5: 11% and 6%.
 * The lower two stops stay on the plain surface.
 */
fun designColors(
    scheme: ColorScheme,
    isDark: Boolean,
    noTint: Boolean = false,
    /** The accent's share of the background tint, clamped to 0..1; [noTint] forces 0. */
    tint: Float = 1f,
): DesignColors {
    val surface = scheme.surface
    // Clamping keeps an out-of-range tint from pushing the mix fraction past the primary or below
    // the surface.
    val t = if (noTint) 0f else tint.coerceIn(0f, 1f)
    // Cards are darkened slightly toward black so they stand apart from the surface.
    val card = if (isDark) {
        mixedWith(scheme.surfaceContainerHighest, Color.Black, 0.055f)
    } else {
        mixedWith(scheme.surfaceContainer, Color.Black, 0.045f)
    }
    return DesignColors(
        isDark = isDark,
        background = listOf(
            mixedWith(surface, scheme.primary, (if (isDark) 0.22f else 0.16f) * t),
            mixedWith(surface, scheme.primary, t * (if (isDark) 0.12f else 0.08f)),
            surface,
            surface,
        ),
        card = card,
        cardBorder = scheme.outlineVariant,
        hint = scheme.onSurfaceVariant.copy(alpha = 0.50980395f),
        // On dark the positive colour is a green wash over the card.
        positive = if (isDark) mixedWith(card, PositiveGreen, 0.23529412f) else PositiveLight,
        onPositive = if (isDark) OnPositiveDark else OnPositiveLight,
        bar = if (isDark) scheme.surfaceContainerHigh else scheme.surfaceContainerHighest,
        barBorder = scheme.outlineVariant.copy(alpha = if (isDark) 0.54901963f else 0.27450982f),
        signal = scheme.primary,
        onSignal = scheme.onPrimary,
        divider = scheme.outlineVariant,
        graphiteKey = if (isDark) Device.NightKey else Device.GraphiteKey,
        onGraphite = Device.NightInk,
        onGraphiteMuted = Device.NightLabel,
        aluKey = if (isDark) Device.NightPanel else Device.AluPanel,
        aluKeyBorder = if (isDark) Device.NightBorder else Device.AluKeyBorder,
        aluKeyEdge = if (isDark) Device.Night else Device.AluKeyEdge,
        tile = scheme.surfaceContainerHigh,
        display = if (isDark) Device.NightDisplay else Device.Display,
        displayLit = Device.NightInk,
        displayDim = Device.NightDisplayDim,
        displayOff = if (isDark) Device.NightDisplayOff else Device.DisplayOff,
        ledGreen = Device.Green,
        ledRed = scheme.error,
        onPill = scheme.onSurface,
        onPillVariant = scheme.onSurfaceVariant,
        pressed = scheme.onSurface.copy(alpha = 0.1f),
        orangeWash = DalbevikDefaults.myzelAccent.copy(alpha = 0.18f),
    )
}

/**
 * With the default infinite end, the gradient stretches over the full drawn height.
 */
fun Modifier.designBackground(colors: DesignColors): Modifier =
    background(colors.backgroundBrush())

/** Linear per-channel interpolation from [from] to [to], alpha included. */
internal fun mixedWith(from: Color, to: Color, fraction: Float): Color = Color(
    red = from.red + (to.red - from.red) * fraction,
    green = from.green + (to.green - from.green) * fraction,
    blue = from.blue + (to.blue - from.blue) * fraction,
    alpha = from.alpha + (to.alpha - from.alpha) * fraction,
)

/**
 * This light-scheme fallback applies only where no provider sets a value. Because the local is
 * static, a new value recomposes the whole subtree below the provider.
 */
val LocalDesignColors: ProvidableCompositionLocal<DesignColors> =
    staticCompositionLocalOf { designColors(lightColorScheme(), isDark = false) }

internal val PositiveGreen = Color(0xFF2E7D32)
internal val PositiveLight = Color(0xFFC8E6C9)
internal val OnPositiveDark = Color(0xFFA5D6A7)
internal val OnPositiveLight = Color(0xFF1B5E20)
