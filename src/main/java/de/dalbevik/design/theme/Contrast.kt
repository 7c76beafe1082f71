/*
 * Measures WCAG contrast and adjusts a color until it reaches a minimum contrast against every one
 * of several backgrounds. readableOn keeps hue and chroma and moves only the HCT tone. fadedOn
 * keeps the color and searches for the least alpha that still reads. Both must pass against the
 * worst background, and the single-color overloads just wrap a one-element list.
 */
package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import com.materialkolor.hct.Hct
import com.materialkolor.utils.ColorUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** WCAG contrast ratio between two colors: 21:1 black on white, 1:1 identical. */
fun contrastRatio(first: Color, second: Color): Float {
    // Relative luminance runs from 0 to 1, and 0.05 is added to both sides. White on black gives
    // 1.05 / 0.05 = 21.
    val a = first.luminance()
    val b = second.luminance()
    return (max(a, b) + 0.05f) / (min(a, b) + 0.05f)
}

/** The luminance above which a color reads light. */
private const val LIGHT_READS_AT = 0.18f

/** `true` when a color reads light. */
fun Color.readsLight(): Boolean = luminance() > LIGHT_READS_AT

/**
 * A foreground reading at [minimum] contrast on every one of [backgrounds].
 *
 * The foreground itself when it already reads. Otherwise its hue and chroma are kept and its tone
 * walks from the reachable tone nearest its own until it reads or leaves the tone range; when no
 * tone can reach the contrast, white or black, whichever reads best. The foreground's alpha is kept.
 */
fun readableOn(foreground: Color, backgrounds: List<Color>, minimum: Float = 4.5f): Color {
    // The check uses an opaque copy; the caller's alpha is put back only on the returned color.
    val fill = foreground.copy(alpha = 1f)
    // With an empty list, all() is true and the foreground comes back unchanged, so the code below
    // always has at least one background.
    if (backgrounds.all { contrastRatio(fill, it) >= minimum }) return foreground
    val luminances = backgrounds.map { it.luminance() }
    // The least luminance a lighter foreground needs, and the most a darker one may have.
    val lighterY = luminances.maxOf { (it + 0.05f) * minimum - 0.05f }
    // These come from solving (Y + 0.05) / (b + 0.05) ≥ minimum for each background. For a
    // background at 0.2 with minimum 4.5, a lighter foreground would need 1.075, which is over 1
    // and so unreachable. A darker foreground may be at most about 0.0056.
    val darkerY = luminances.minOf { (it + 0.05f) / minimum - 0.05f }
    val hct = Hct.fromInt(fill.toArgb())
    // Reachable start tones, each with the tone step that walks away from the backgrounds.
    val starts = buildList {
        // Y is scaled to 0–100 for lstarFromY, and the resulting L* serves as an HCT tone. A step
        // of +0.5 walks lighter, away from the backgrounds.
        if (lighterY <= 1f) add(ColorUtils.lstarFromY(lighterY * 100.0) to 0.5)
        if (darkerY >= 0f) add(ColorUtils.lstarFromY(darkerY * 100.0) to -0.5)
    }
    // The reachable start nearest the current tone is picked, giving the smallest visible change.
    // If neither side is reachable, white or black is chosen by its worst-case contrast.
    val (startTone, step) = starts.minByOrNull { (tone, _) -> abs(tone - hct.tone) }
        ?: return listOf(Color.White, Color.Black)
            .maxBy { candidate -> backgrounds.minOf { contrastRatio(candidate, it) } }
            .copy(alpha = foreground.alpha)
    // Rendering a tone with this hue and chroma need not land on exactly the target luminance, so
    // the walk keeps stepping by 0.5 until every background passes.
    var tone = startTone + step
    var result = Color(Hct.from(hct.hue, hct.chroma, tone.coerceIn(0.0, 100.0)).toInt())
    // The loop stops on success or once the tone leaves 0–100, which takes about 200 steps at
    // most. The last color is rendered at a clamped tone of 0 or 100.
    while (backgrounds.any { contrastRatio(result, it) < minimum } && tone in 0.0..100.0) {
        tone += step
        result = Color(Hct.from(hct.hue, hct.chroma, tone.coerceIn(0.0, 100.0)).toInt())
    }
    return result.copy(alpha = foreground.alpha)
}

/** Single-background convenience for [readableOn]'s list core. */
fun readableOn(foreground: Color, background: Color, minimum: Float = 4.5f): Color =
    readableOn(foreground, listOf(background), minimum)

/**
 * Whether [foreground] at [alpha] reads — at [minimum] contrast — over every surface right under
 * where it lands.
 */
private fun fadedOnReads(surfaces: List<Color>, foreground: Color, minimum: Float, alpha: Float) =
    surfaces.all { contrastRatio(foreground.copy(alpha = alpha).compositeOver(it), it) >= minimum }

/**
 * The translucent cousin of [readableOn]: [foreground] at [alpha] when that reads at [minimum]
 * contrast over every surface; otherwise the smallest alpha found by bisection that does, or full
 * opacity when even that doesn't read.
 */
fun fadedOn(foreground: Color, alpha: Float, surfaces: List<Color>, minimum: Float = 4.5f): Color = when {
    // If the requested alpha already reads over every surface, it is kept unchanged.
    fadedOnReads(surfaces, foreground, minimum, alpha) -> foreground.copy(alpha = alpha)
    // When even full opacity falls short, the opaque color is returned; that is the most contrast
    // reachable without changing the color.
    !fadedOnReads(surfaces, foreground, minimum, 1f) -> foreground.copy(alpha = 1f)
    else -> {
        // The bisection keeps lo failing and hi passing. Twelve halvings shrink the gap to (1 −
        // alpha) / 4096, for example about 0.00015 when alpha is 0.4.
        var lo = alpha
        var hi = 1f
        repeat(12) {
            val mid = (lo + hi) / 2f
            if (fadedOnReads(surfaces, foreground, minimum, mid)) hi = mid else lo = mid
        }
        // Returning hi guarantees that the chosen alpha has passed the check.
        foreground.copy(alpha = hi)
    }
}

/** Single-background convenience for [fadedOn]. */
fun fadedOn(foreground: Color, alpha: Float, surface: Color, minimum: Float = 4.5f): Color =
    fadedOn(foreground, alpha, listOf(surface), minimum)
