/*
 * Draws an animated about-screen logo driven by one AboutLogoState that all the code here shares.
 * AboutLogoFrame creates that state and passes it to its content, which is expected to place
 * AboutLogo. While the state asks for them, the frame stacks an emoji rain and a sliding banner
 * over that content. AboutLogo forwards taps to the state and swaps its content for a spinning
 * plaque when the state says so. The rain's frame loop spawns and expires drops in a plain list
 * and publishes the frame time, which the Canvas reads to redraw.
 */
package de.dalbevik.myzel.ui

import android.graphics.Bitmap
import android.graphics.Paint
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.random.Random
import org.evvero.R

/**
 * Control points as in CSS ease-in-out.
 */
val EaseInOut = CubicBezierEasing(0.42f, 0f, 0.58f, 1f)
/**
 * y1 of 1 makes the curve climb steeply, then flatten toward the end without overshooting.
 */
val Arc = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)
val Rainbow = String(Character.toChars(0x1F308))
val Unicorn = String(Character.toChars(0x1F984))
/**
 * Base drop size; drops range from 0.7 to 2 of these.
 */
val Rem = 16.dp
val Swing = 10.dp
val Perspective = 600.dp
val BannerHeight = 260.dp
val BannerFrom = 300.dp

@Composable
fun AboutLogoFrame(
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (AboutLogoState) -> Unit,
) {
    // The state is created only once below, so it reads onFinished through this holder to always
    // call the latest lambda.
    val finished = rememberUpdatedState(onFinished)
    val scope = rememberCoroutineScope()
    val state = remember { AboutLogoState(finished, scope) }
    Box(modifier.graphicsLayer { alpha = state.fade.value.toFloat() }) {
        content(state)
        // Drawn after content so the overlays sit above the logo.
        if (state.raining) Rain(state, Modifier.matchParentSize())
        if (state.bannerShown) Banner(state)
    }
}

@Composable
private fun BoxScope.Banner(state: AboutLogoState) {
    val v = painterResource(R.drawable.s2)
    val aspect = v.intrinsicSize.width / v.intrinsicSize.height
    BoxWithConstraints(Modifier.matchParentSize().windowInsetsPadding(WindowInsets.statusBars)) {
        // Capped at 90% of the width, and height is w / aspect, so the banner is never taller than
        // BannerHeight: with aspect 2 and maxWidth 360dp it is min(520dp, 324dp) = 324dp wide and
        // 162dp tall.
        val w = minOf(BannerHeight * aspect, maxWidth * 0.9f)
        // banner 0 puts the image 300dp above its slot, 0.5 puts it 150dp above, and 1 puts it in
        // place.
        Image(
            v, null,
            Modifier.align(Alignment.TopCenter)
                // slides in vertically from above as the banner progress goes to 1
                .offset { IntOffset(0, ((state.banner.value - 1f) * BannerFrom.toPx()).roundToInt()) }
                .size(w, (w.value / aspect).dp),
        )
    }
}

@Composable
fun AboutLogo(
    state: AboutLogoState,
    size: Dp,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier
            .size(size)
            .graphicsLayer { alpha = state.shown.value.toFloat() }
            .pointerInput(state) { detectTapGestures { state.tap() } },
        contentAlignment = Alignment.Center,
    ) {
        // While plaque is set, the caller's content is not composed at all.
        if (state.plaque) Plaque() else content()
    }
}

@Composable
private fun Plaque() {
    val t = rememberInfiniteTransition("plaque")
    // One full turn every 2.4 s at constant speed.
    val angle = t.animateFloat(0f, 360f, infiniteRepeatable(tween(2400, easing = LinearEasing)), label = "turn")
    val v = painterResource(R.drawable.s4)
    val shadow = ColorFilter.tint(Color.Black.copy(alpha = .35f))
    Box(
        Modifier.fillMaxSize().graphicsLayer {
            rotationY = angle.value
            cameraDistance = Perspective.toPx() / 72f
        },
    ) {
        // Shadow copy, tinted 35% black, shifted down and blurred unbounded so the blur is not
        // clipped; drawn first and inside the rotating layer, so it sits behind and turns along.
        Image(
            v, null,
            Modifier.fillMaxSize().offset(y = 6.dp).blur(8.dp, BlurredEdgeTreatment.Unbounded),
            colorFilter = shadow,
        )
        Image(v, null, Modifier.fillMaxSize())
    }
}

@Composable
private fun Rain(state: AboutLogoState, modifier: Modifier) {
    val px = with(LocalDensity.current) { Rem.toPx() }
    val rainbow = remember(px) { sprite(Rainbow, px) }
    val unicorn = remember(px) { sprite(Unicorn, px) }
    // A plain list, not snapshot state, so changing it triggers no redraw; the clock write below
    // does.
    val drops = remember { mutableListOf<Drop>() }
    val clock = remember { mutableLongStateOf(0L) }
    LaunchedEffect(px) {
        var next = -1L
        var n = 0
        while (true) {
            val now = withFrameMillis { it }
            // resync the spawn schedule after a long pause instead of catching up
            if (next < 0 || now - next > 500) next = now
            // spawn batches of four drops every 120 ms, every 20th one a unicorn
            while (state.pouring && now >= next) {
                // About 33 drops per second; with lifetimes of 2–4.5 s, roughly 70–150 are alive
                // at once.
                repeat(4) {
                    n++
                    drops += Drop(
                        x = Random.nextFloat(),
                        size = px * (.7f + Random.nextFloat() * Random.nextFloat() * 1.3f),
                        start = next,
                        duration = 2000f + Random.nextFloat() * 2500f,
                        swing = 800f + Random.nextFloat() * 800f,
                        phase = Random.nextFloat() * 2000f,
                        sprite = if (n % 20 == 0) unicorn else rainbow,
                    )
                }
                // A fixed step keeps spacing even: if now is 250 ms past next, three batches run,
                // back-dated to next, next+120 and next+240.
                next += 120
            }
            drops.removeAll { now - it.start >= it.duration }
            // The Canvas reads this value, so this write makes it redraw each frame.
            clock.longValue = now
        }
    }
    Canvas(modifier) {
        val now = clock.longValue
        val sway = Swing.toPx()
        drops.forEach { drop ->
            val progress = ((now - drop.start) / drop.duration).toFloat().coerceAtLeast(0f)
            // Oscillates between -1 and 1 with a period of swing ms; phase keeps drops out of
            // step.
            val wobble = -cos(((now - drop.start + drop.phase) / drop.swing) * (2 * PI)).toFloat()
            val x = drop.x * size.width + drop.size / 2f + wobble * sway
            // Maps progress 0..1 to -10%..110% of the height, so drops enter above the top and
            // leave below it: on 1000 px, progress 0.5 gives 500 px plus half the drop size.
            val y = (progress * 1.2f - .1f) * size.height + drop.size / 2f
            val box = drop.size * 1.4f
            val r = Offset(x, y)
            val h = box / 2f
            withTransform({
                rotate(wobble * 8f, r)
                translate(x - h, y - h)
            }) {
                // The sprite is sized for the largest drop (2 rem), so smaller drops are scaled
                // down into box.
                drawImage(drop.sprite, dstSize = IntSize(box.roundToInt(), box.roundToInt()))
            }
        }
    }
}

private fun sprite(s: String, remPx: Float): ImageBitmap {
    // Square bitmap for the largest drop plus the 1.4 padding: at remPx 32, ceil(32 × 2 × 1.4) =
    // 90 px.
    val box = ceil(remPx * 2f * 1.4f).toInt()
    val bitmap = Bitmap.createBitmap(box, box, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = (box.toFloat() / 1.4f)
        textAlign = Paint.Align.CENTER
    }
    val m = paint.fontMetrics
    // ascent is negative, so subtracting half of ascent + descent lowers the baseline until the
    // glyph is centred vertically.
    android.graphics.Canvas(bitmap).drawText(s, box / 2f, box / 2f - (m.ascent + m.descent) / 2f, paint)
    return bitmap.asImageBitmap()
}
