/*
 * Draws a thin vertical scrollbar over scrollable content as a draw modifier, fading it in while
 * scrolling and out after a pause. Lazy lists and plain scroll states are wrapped into a
 * ScrollbarSource, which reports whether scrolling is happening and a span giving the visible
 * fraction and the scroll progress. The shared modifier reads these on every draw. rememberShown
 * turns the scrolling flag into an animated alpha that tints the bar. verticalScrollWithBar places
 * the bar outside verticalScroll, so it draws in the fixed viewport rather than moving with the
 * content.
 */
package de.dalbevik.design.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.max

val BAR_WIDTH = 4.dp
/**
 * The floor for the bar's length, so that very long content still gives a visible bar.
 */
val MIN_BAR_LENGTH = 32.dp
val TRACK_INSET = 4.dp
val EDGE_GAP = 2.dp
val HANDLE_WIDTH = 8.dp
val HANDLE_WIDTH_DRAGGED = 10.dp
val HANDLE_LENGTH = 52.dp
val TOUCH_WIDTH = 48.dp
val BUBBLE_HEIGHT = 64.dp
val BUBBLE_TIP = 4.dp
val BUBBLE_GAP = 12.dp

@Composable
fun Modifier.scrollbar(
    state: LazyListState,
    values: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
): Modifier {
    // Keyed on state, so a new source is built only when a different state object is passed in.
    val source = remember(state) { LazyListSource(state) }
    return scrollbar(source, values)
}

@Composable
fun Modifier.scrollbar(
    state: ScrollState,
    values: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
): Modifier {
    val source = remember(state) { ScrollStateSource(state) }
    return scrollbar(source, values)
}

@Composable
fun Modifier.scrollbar(
    source: ScrollbarSource,
    values: PaddingValues
): Modifier {
    // The bar stays fully visible for one second after scrolling stops, then fades out.
    val shown by rememberShown({ source.isScrolling }, 1000L)
    val color = ScrollbarDefaults.barColor()
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    return drawWithContent {
        drawContent()
        // A fully faded bar skips all geometry work.
        if (shown <= 0) {
            return@drawWithContent
        }
        // A null span means there is nothing to draw.
        val span = source.span() ?: return@drawWithContent
        val insetStart = TRACK_INSET.toPx()
        val insetEnd = TRACK_INSET.toPx()
        val top = values.calculateTopPadding().toPx() + insetStart
        val bottom = size.height - values.calculateBottomPadding().toPx() - insetEnd
        val trackSize = bottom - top
        if (trackSize <= 0) return@drawWithContent
        // For example, a visible fraction of 0.25 on a 400 px track gives 100 px; coerceAtMost
        // stops the minimum length from overflowing a very short track.
        val length = max(span.visible * trackSize, MIN_BAR_LENGTH.toPx())
            .coerceAtMost(trackSize)
        val width = BAR_WIDTH.toPx()
        // In right-to-left layouts the bar sits at the left edge.
        val left = if (rtl) EDGE_GAP.toPx() else (size.width - EDGE_GAP.toPx() - width)
        // Progress 0 puts the bar at the top and 1 at the bottom; with a 400 px track, a 100 px
        // bar and progress 0.5, the bar starts at top + 150.
        val offset = top + (trackSize - length) * span.progress
        drawRoundRect(
            color = color.copy(alpha = color.alpha * shown),
            topLeft = Offset(left, offset),
            size = Size(width, length),
            cornerRadius = CornerRadius(width / 2),
        )
    }
}

@Composable
fun Modifier.verticalScrollWithBar(state: ScrollState = rememberScrollState()): Modifier =
    this
        .scrollbar(state)
        .verticalScroll(state)

/** Produces an alpha value which fades in immediately, and out after being hidden for [hideDelay] ms */
@Composable
internal fun rememberShown(shown: () -> Boolean, hideDelay: Long): State<Float> {
    // Starts at 0, so the bar is hidden until the first scroll.
    val alpha = remember { Animatable(0f) }
    val globalShown by rememberUpdatedState(shown)
    // rememberUpdatedState lets the derived state call the latest lambda. The effect below
    // restarts only when the Boolean result flips, not on every recomposition.
    val shown by remember { derivedStateOf { globalShown() } }
    // A flip cancels the running block, so scrolling again during the hide delay stops the pending
    // fade-out.
    LaunchedEffect(shown) {
        if (shown) {
            alpha.animateTo(1f, tween(durationMillis = 150))
        } else {
            // Stay visible for hideDelay before fading out
            delay(hideDelay)
            alpha.animateTo(0f, tween(durationMillis = 300))
        }
    }
    return alpha.asState()
}
