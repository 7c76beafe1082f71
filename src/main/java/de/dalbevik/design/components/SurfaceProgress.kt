/*
 * A sealed set of progress states, where Unknown is the only declared case.
 */
/*
 * Computes a tinted progress band and draws it over a composable's content. ProgressColors.resolve
 * gets a fill colour and a stronger band colour from a tint, each by lowering the tint's alpha
 * until the text keeps its contrast. It also builds a colour matrix that recolours content inside
 * the band. rememberProgressBand supplies a ProgressBand whose position lambda reads an infinite
 * animation. On every draw, progressFill asks it for a rectangle, paints the fill there, and draws
 * the content unchanged outside the band and through the filter inside it.
 */
package de.dalbevik.design.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import kotlin.math.abs

import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.design.theme.contrastRatio

/**
 * Weights the channels with the Rec. 709 luminance coefficients, applied directly to the stored
 * 0..1 component values.
 */
private fun brightness(c: Color) = 0.2126f * c.red + 0.7152f * c.green + 0.0722f * c.blue

/** Colour matrix that maps the brightness of [saturated] onto [texture] and the brightness of [band] onto [booth]. */
private fun recolorFilter(saturated: Color, band: Color, texture: Color, booth: Color): ColorFilter {
    val base = brightness(saturated)
    val d = brightness(band) - base
    // Keeps the divisor at least 0.1 in size and keeps its sign, so near-equal brightnesses cannot
    // blow up the scale; an exact tie counts as positive.
    val safe = if (abs(d) >= 0.1f) d else if (d < 0f) -0.1f else 0.1f
    val m = FloatArray(20)
    listOf(
        texture.red to booth.red,
        texture.green to booth.green,
        texture.blue to booth.blue,
    ).forEachIndexed { row, (from, to) ->
        val s = (to - from) / safe // scale * luminance coefficients at once
        m[row * 5 + 0] = 0.2126f * s
        m[row * 5 + 1] = 0.7152f * s
        m[row * 5 + 2] = 0.0722f * s
        // Each output channel is from + s·(lum − base), and colour-matrix offsets are in 0..255
        // units. Example: base 0.4, band 0.7, from 0.1 and to 0.9 give s ≈ 2.67, so lum 0.4 gives
        // 0.1 and lum 0.7 gives 0.9.
        m[row * 5 + 4] = (from - s * base) * 255f
    }
    m[18] = 1f
    return ColorFilter.colorMatrix(ColorMatrix(m))
}

/** Largest tint alpha whose composite keeps 4.5:1 for text and 3:1 for the mark. */
private fun tintColor(tint: Color, bed: Color, text: Color, mark: Color): Color {
    var alpha = 0.5f
    // Tries alpha 0.5, 0.45, 0.4 and so on downward, and the first composite that passes both
    // checks wins; the fallback below uses alpha 0.2 without checking contrast.
    while (alpha > 0.2f) {
        val composite = tint.copy(alpha = alpha).compositeOver(bed)
        if (contrastRatio(text, composite) >= 4.5f && contrastRatio(mark.compositeOver(composite), composite) >= 3f) return composite
        alpha -= 0.05f
    }
    return tint.copy(alpha = 0.2f).compositeOver(bed)
}

class ProgressColors(
    val fill: Color,
    val band: Color,
    val texture: Color,
    val filter: ColorFilter,
) {
    companion object {
        fun resolve(tint: Color, surface: Color, onSurface: Color): ProgressColors {
            val fill = tintColor(tint, surface, onSurface, tint)
            // The band is layered over the fill rather than the surface, so it carries the tint
            // twice.
            val band = tintColor(tint, fill, onSurface, tint)
            return ProgressColors(fill, band, onSurface, recolorFilter(tint, band, onSurface, surface))
        }
    }
}

class ProgressBand(
    private val progress: () -> Float,
    private val width: () -> Float,
) {
    fun rect(size: Size, compact: Boolean): Rect {
        val w = size.width * width()
        // Clamps the band inside the bounds. Example: width 200 and fraction 0.35 give w 70;
        // progress 0.5 puts left at 65, progress at or below 0 pins it at 0, and progress at or
        // above 1 pins it at 130.
        val left = ((size.width - w) * progress()).coerceIn(0f, (size.width - w).coerceAtLeast(0f))
        return Rect(left, 0f, (left + w).coerceAtMost(size.width), size.height)
    }
}

@Composable
fun rememberProgressBand(progress: SurfaceProgress): ProgressBand? {
    val effects = LocalDesignEffects.current
    return when (progress) {
        SurfaceProgress.Unknown ->
            if (!effects.richMotion) {
                null
            } else {
                val transition = rememberInfiniteTransition(label = "progress")
                val offset = transition.animateFloat(
                    initialValue = -0.35f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(tween(1_400, easing = LinearEasing)),
                    label = "band",
                )
                // The lambdas read offset.value at draw time, so each animation frame only redraws
                // and does not recompose the caller.
                remember(offset) { ProgressBand({ offset.value }, { 0.35f }) }
            }
    }
}

fun Modifier.progressFill(band: ProgressBand, colors: ProgressColors, aaOk: Boolean): Modifier = drawWithCache {
    // Built once per cache rather than on every frame.
    val filterPaint = Paint().apply { colorFilter = colors.filter }
    onDrawWithContent {
        val rect = band.rect(size, aaOk)
        if (rect.width <= 0f) {
            drawContent()
        } else {
            drawRect(colors.fill, rect.topLeft, rect.size)
            clipRect(rect.left, rect.top, rect.right, rect.bottom, ClipOp.Difference) { this@onDrawWithContent.drawContent() }
            clipRect(rect.left, rect.top, rect.right, rect.bottom) {
                // The filter applies when this layer is composited, so only the content inside the
                // band is recoloured; the fill drawn above is not. The matching restore must
                // follow.
                drawIntoCanvas { canvas -> canvas.saveLayer(rect, filterPaint) }
                this@onDrawWithContent.drawContent()
                drawIntoCanvas { it.restore() }
            }
        }
    }
}

sealed interface SurfaceProgress {
    data object Unknown : SurfaceProgress

}
