package de.dalbevik.design.theme

import androidx.compose.foundation.background
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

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
