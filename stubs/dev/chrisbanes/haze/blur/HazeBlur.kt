/*
 * Stand-in for haze's blur module (dev.chrisbanes.haze:haze-blur, not served): only the members
 * the design system calls. It blurs nothing: the surface is filled with the style's background
 * colour and its tints laid over it in order, the plain frosted look without the sampled backdrop.
 */
package dev.chrisbanes.haze.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeInput

/** A colour laid over the blurred backdrop. */
class HazeColorEffect private constructor(val color: Color) {
    companion object {
        fun tint(color: Color): HazeColorEffect = HazeColorEffect(color)
    }
}

/** The look of a blurred surface, set up by a builder block. */
class HazeBlurStyle(block: HazeBlurStyle.() -> Unit) {
    var blurRadius: Dp = 0.dp
        private set
    var backgroundColor: Color = Color.Transparent
        private set
    var colorEffects: List<HazeColorEffect> = emptyList()
        private set

    init {
        block()
    }

    fun blurRadius(radius: Dp) {
        blurRadius = radius
    }

    fun backgroundColor(color: Color) {
        backgroundColor = color
    }

    fun colorEffects(effects: List<HazeColorEffect>) {
        colorEffects = effects
    }
}

/** Draws [style] behind the content; [input] names the backdrop the real module would sample. */
@Suppress("UNUSED_PARAMETER")
fun Modifier.hazeBlur(input: HazeInput, style: HazeBlurStyle): Modifier = drawBehind {
    drawRect(style.backgroundColor)
    style.colorEffects.forEach { drawRect(it.color) }
}
