/*
 * Draws the mark on a Compose Canvas and plays a timed light-trace animation over it whenever the
 * signal value changes. MyzelLogo holds an Animatable whose value is animation time in seconds,
 * with -1 meaning idle. A LaunchedEffect drives it, and the draw block reads it each frame. The
 * draw block maps the 70-unit logo frame onto the canvas and optionally applies the pressScale
 * pulse. It then draws the base strokes and dots, plus the drawSignal layers (built from
 * glowStroke and easeOut) while a run is active; all shapes and timings come from MyzelGeometry.
 */
package de.dalbevik.myzel.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import de.dalbevik.design.theme.LocalDesignEffects

/** Grundfarbe des Logos. */
val MyzelLogoColor = Color(0xFFC8772E)

/** Mittelpunkt des Kerns in Logo-Koordinaten. */
private val CORE_CENTER = Offset(54f, 54f)

/**
 * Zeich-Stil der Lichtspur.
 */
enum class MyzelSignalStyle {
    /**
     * Grafit-Welt: helle Spur im Screen-Modus. Zusätzlich reagiert die
     * Zelle per Mikro-Puls — nur hier.
     */
    GRAPHITE,

    /**
     * Glas-Welt (Lichtfaser): Spur im normalen SrcOver-Modus, ohne
     * Mikro-Puls der Zelle.
     */
    GLASS_FIBER
}

/**
 * Das Myzel-Markenzeichen im Logo-Rahmen (x/y/w/h = 19.6/19/70/70), auf die
 * Canvas skaliert und zentriert.
 *
 * Jeder *neue* Wert von [signal] (gegenüber dem ersten) startet die
 * Signal-Animation einmal; derselbe Wert löst keinen Neustart aus. Ohne
 * reiche Bewegung läuft nur ein kurzes Nachleuchten ab [MyzelGeometry.arrival].
 */
@Composable
fun MyzelLogo(
    modifier: Modifier = Modifier,
    color: Color = MyzelLogoColor,
    signal: Int = 0,
    style: MyzelSignalStyle = MyzelSignalStyle.GRAPHITE
) {
    // The effect is keyed only on signal, so a run uses the reduceMotion value read at the
    // composition that launched it.
    val reduceMotion = !LocalDesignEffects.current.richMotion
    // The value -1 is the idle marker that the draw block checks; any other value is elapsed
    // animation time in seconds.
    val play = remember { Animatable(-1f) }
    // Captured once, so the initial signal never plays and only later values can start a run.
    val first = remember { signal }
    // signal ist der Nonce — jeder neue Wert feuert einmal neu.
    // Reduced-motion: keine volle Bewegung, nur kurzes Nachleuchten ab arrival.
    LaunchedEffect(signal) {
        // This also skips a later change back to the very first value, so that value never
        // animates.
        if (signal == first) {
            play.snapTo(-1f)
            return@LaunchedEffect
        }
        // Under reduced motion the window is arrival to arrival + 0.5, which skips the trace
        // growth and shows only its later stages.
        val from = if (reduceMotion) MyzelGeometry.arrival else 0f
        val to = if (reduceMotion) MyzelGeometry.arrival + 0.5f else MyzelGeometry.duration
        play.snapTo(from)
        // The tween length in ms equals the time span times 1000 (0.5 → 500 ms), so with linear
        // easing play.value tracks real seconds.
        play.animateTo(to, tween(durationMillis = ((to - from) * 1000f).toInt(), easing = LinearEasing))
        // Returning to -1 makes later frames draw only the base mark.
        play.snapTo(-1f)
    }

    Canvas(modifier) {
        val t = play.value
        // Uniform scale that fits the 70-unit frame into the smaller side: a 140×200 canvas gives
        // k = 2 and a vertical offset of (200 − 140) / 2 = 30.
        val k = size.minDimension / 70f
        drawIntoCanvas { canvas ->
            val save = drawContext.size
            // save/restore in try/finally keeps the translate and scale steps below from carrying
            // past this draw, even if drawing throws.
            canvas.save()
            try {
                // Logo-Koordinaten (70er-Raster, Frame ab x/y 19.6/19) eingepasst:
                // skaliert auf die Canvas, zentriert.
                val transform = drawContext.transform
                transform.translate(
                    (transform.size.width - 70f * k) / 2f,
                    (transform.size.height - 70f * k) / 2f
                )
                // Steps run in this order: centre in pixels, scale to logo units, pulse about (35,
                // 35) (the frame centre), then shift the frame origin 19.6/19 to zero.
                transform.scale(k, k, Offset.Zero)
                // Mikro-Puls der Zelle um ihren Mittelpunkt: nur Grafit.
                if (t != -1f && style == MyzelSignalStyle.GRAPHITE) {
                    // For example, t = 0.09 gives 0.92 and t = 0.19 gives 0.96.
                    val ps = pressScale(t)
                    transform.scale(ps, ps, Offset(35f, 35f))
                }
                transform.translate(-19.6f, -19f)

                drawBase(this, color)
                if (t != -1f) drawSignal(this, t, style)
            } finally {
                canvas.restore()
                // Writes back the size that was read before the transforms.
                drawContext.size = save
            }
        }
    }
}

/**
 * Zeit bis zur Ankunft des Signals in Millisekunden — für zeitgesteuerte
 * Aktionen, die auf die Animation warten.
 */
val myzelSignalArrivalMillis: Long
    get() = (MyzelGeometry.arrival * 1000f).toLong()

/**
 * Strokes use their own widths with round caps and joins; the dots are filled afterwards, so they
 * sit on top of the strokes.
 */
private fun drawBase(draw: DrawScope, color: Color) {
    for ((width, path) in MyzelGeometry.strokes) {
        draw.drawPath(
            path,
            color,
            style = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }
    for (dot in MyzelGeometry.dots) {
        draw.drawCircle(color, dot.radius, dot.center)
    }
}

/**
 * Zeichnet die Lichtspur zum Zeitpunkt [t]: je Strang die wachsende Spur mit
 * Ein- und Ausblenden, einen hellen Glanz-Kern an der Spitze und einen
 * aufblühenden Tropfen am Strang-Ende; dazu ein Puls um den Kern.
 *
 * Stil-Mapping: GRAPHITE = Alpha 0.5, heller Kern, Screen-Modus.
 * GLASS_FIBER = Alpha 0.6, orangefarbener Kern, SrcOver.
 */
private fun drawSignal(draw: DrawScope, t: Float, style: MyzelSignalStyle) {
    val graphite = style == MyzelSignalStyle.GRAPHITE
    val ink = MyzelLogoColor
    val alpha = if (graphite) 0.5f else 0.6f
    val orange = Color(if (graphite) 0xFFFFE6CC else 0xFFF4A259)
    val blend = if (graphite) BlendMode.Screen else BlendMode.SrcOver
    val scratch = Path()

    for (s in MyzelGeometry.signal) {
        if (t < s.start) continue
        val elapsed = t - s.start
        // Visible length grows linearly over the strand's window: with start 0.2, end 0.6 and t =
        // 0.4, it is half of s.length.
        val drawLen = (elapsed / (s.end - s.start)).coerceIn(0f, 1f) * s.length
        // Fades in over 0.01 s, holds, then fades out over 0.9 s after end (for example, end +
        // 0.45 gives half alpha).
        val a = when { // In/Out
            t < s.start + 0.01f -> alpha * elapsed / 0.01f
            t <= s.end -> alpha
            else -> alpha * (1f - (t - s.end) / 0.9f).coerceIn(0f, 1f)
        }
        if (a > 0f && drawLen > 0f) {
            scratch.reset()
            // scratch is reused for every segment, so it must be reset before each getSegment
            // call.
            s.measure.getSegment(0f, drawLen, scratch, true)
            glowStroke(draw, scratch, ink, a, s.width, blend)
        }
        // Kompakter Glanz-Kern an der Spitze der Spur, klingt kurz nach dem
        // Strang-Ende ab.
        if (t <= s.end + 0.02f) {
            // Holds at 0.85 while the trace grows, then falls linearly to 0 over 0.02 s; the
            // enclosing check keeps it at or above 0.
            val ga = 0.85f * if (t <= s.end) 1f else 1f - (t - s.end) / 0.02f
            // The highlight covers the last 4.5 units and gets shorter when the trace is shorter
            // than that; drawLen of 0 draws nothing.
            val from = (drawLen - 4.5f).coerceAtLeast(0f)
            if (drawLen > from) {
                scratch.reset()
                s.measure.getSegment(from, drawLen, scratch, true)
                glowStroke(draw, scratch, orange, ga, s.width * 1.25f, blend)
            }
        }
        // Tropfen — entstehen NACH dem Puls am Strang-Ende.
        s.tip?.let { tip ->
            val grow = (t - s.end) / 0.7f
            // grow runs from 0 to 1 over 0.7 s after end and is negative before end, so drops
            // appear only after their strand finishes.
            if (grow in 0f..1f) {
                // Alpha flashes to 0.5 within the first 0.028 s, then eases to 0 while the radius
                // grows from 1.2 to 2.3 times tip.radius.
                val ta = if (grow < 0.04f) { // Aufblitzen…
                    0.5f * grow / 0.04f
                } else { // …verlöschen
                    0.5f * (1f - easeOut((grow - 0.04f) / 0.96f))
                }
                draw.drawCircle(orange, tip.radius * (1.2f + easeOut(grow) * 1.1f), tip.center, ta, blendMode = blend)
            }
        }
    }

    // Puls um den Kern: kurz aufleuchten, dann wachsen und verblassen.
    if (t < 0.6f) {
        // Over 0.07 s alpha rises to 0.45 and the radius grows from 6.2 to 7; over the next 0.53 s
        // alpha eases to 0 and the radius grows to 11.
        val a = if (t < 0.07f) 0.45f * t / 0.07f
        else 0.45f * (1f - easeOut((t - 0.07f) / (0.6f - 0.07f)))
        val r = if (t < 0.07f) 6.2f + 0.8f * t / 0.07f
        else 7f + 4f * easeOut((t - 0.07f) / (0.6f - 0.07f))
        draw.drawCircle(orange, r, CORE_CENTER, a, blendMode = blend)
    }
}

/** 2-lagige Leucht-Kontur (duftig + satt). */
private fun glowStroke(
    draw: DrawScope,
    path: Path,
    color: Color,
    alpha: Float,
    width: Float,
    blend: BlendMode
) {
    // A faint halo 2.6 units wider at 30 % alpha is drawn first, so the full-alpha stroke lies on
    // top of it.
    draw.drawPath(
        path, color, alpha * 0.3f,
        Stroke(width + 2.6f, cap = StrokeCap.Round), blendMode = blend
    )
    draw.drawPath(path, color, alpha, Stroke(width, cap = StrokeCap.Round), blendMode = blend)
}

/**
 * Quadratic ease-out: 0 → 0, 0.5 → 0.75, 1 → 1.
 */
private fun easeOut(f: Float) = 1f - (1f - f) * (1f - f)

/**
 * Zell-Puls: schnelle Einpressphase (t bis 0.09), Ausatmung
 * (bis 0.29). Außerhalb des Takts 1.
 */
private fun pressScale(t: Float): Float = when {
    // Both branches meet: 0.09 gives 0.92 either way, and 0.29 returns exactly to 1.
    t < 0.09f -> 1f - t * 0.08f / 0.09f
    t < 0.29f ->
        0.92f + (t - 0.09f) * 0.08f / 0.2f
    else -> 1f
}
