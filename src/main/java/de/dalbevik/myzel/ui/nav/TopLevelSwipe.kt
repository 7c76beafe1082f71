/*
 * Holds one shared swipe offset for the top-level pages. `drag` moves it with resistance and
 * clamping, `handOver` adds raw deltas, and `settle` springs it back to zero in a launched job.
 * `grab` and `clear` cancel that job, and each new `settle` cancels the previous one, so at most
 * one animation writes `offset`.
 */
/*
 * Turns horizontal drags on a top-level route's content into moves to the neighbouring entry of
 * topLevelRoutes. Each drag delta goes to the shared TopLevelSwipe state while a VelocityTracker
 * records positions. On release a hop of -1, 0 or +1 is chosen. If a neighbour exists, the offset
 * is handed over and navigation runs. Settle is always called. At drag start the tracker is reset
 * and grab is called before any deltas arrive.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import de.dalbevik.design.theme.LocalDesignEffects
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.evvero.ui.navigation.topLevelRoutes

/**
 * The offset of the swipe between the top-level pages, held outside composition.
 */
object TopLevelSwipe {
    /**
     * The running settle animation; null when none is running.
     */
    private var settling: Job? = null

    var offset by mutableFloatStateOf(0f)
        private set

    /**
     * Stops a running settle animation where it is.
     */
    fun grab() {
        settling?.cancel()
        settling = null
    }

    /**
     * Moves the sheet by [delta]. Towards a side without a page it follows at 30 % only;
     * the result stays within the extents of the sides that are there.
     */
    fun drag(delta: Float, extentBefore: Float, extentAfter: Float, hasBefore: Boolean, hasAfter: Boolean) {
        val next = offset + delta
        // For example, with offset 0, delta −100 and no page after, `next` is −100, so the offset
        // moves only −30. The result is then clamped to bounds picked from the extents by
        // `hasAfter` and `hasBefore`.
        offset = (if ((next < 0f && !hasAfter) || (next > 0f && !hasBefore)) offset + delta * 0.3f else next)
            .coerceIn(if (hasAfter) -extentBefore else -extentAfter, if (hasBefore) extentBefore else extentAfter)
    }

    /** Adds [delta] to the offset as it is. */
    fun handOver(delta: Float) {
        // No resistance and no clamping here, unlike `drag`.
        offset += delta
    }

    /**
     * The finger has let go: the sheet returns to zero on a critically damped spring,
     * starting at the released velocity, or jumps there when not [animated].
     */
    fun settle(scope: CoroutineScope, velocity: Float, animated: Boolean) {
        settling?.cancel()
        // An offset already at zero needs no animation, so no job is launched.
        if (!animated || offset == 0f) {
            offset = 0f
            return
        }
        // The start velocity is bounded by sqrt(stiffness) · distance.
        val start = offset
        // With stiffness 500, √500 ≈ 22.4. At offset 100 the limit is about 2236, so a release
        // velocity of 5000 starts at 2236.
        val limit = sqrt(SettleStiffness) * abs(start)
        val startVelocity = velocity.coerceIn(-limit, limit)
        settling = scope.launch {
            // Each animation frame writes `offset`. Cancelling the job stops the writes, leaving
            // the offset where it was, which `grab` relies on.
            animate(start, 0f, startVelocity, spring(Spring.DampingRatioNoBouncy, SettleStiffness)) { value, _ ->
                offset = value
            }
        }
    }

    /**
     * Like `grab`, but it also snaps the offset back to zero.
     */
    fun clear() {
        settling?.cancel()
        settling = null
        offset = 0f
    }

    /** Stiffness of the settling spring. */
    private const val SettleStiffness = 500f
}

// Horizontal swipe between the top-level routes: while dragging, the content follows
// the finger; on release it either hands over to the neighbouring route or settles back.
internal val SWIPE_VELOCITY = 700.dp // dp/s fling threshold
internal val EDGE_GIVE = 48.dp // edge allowance passed to TopLevelSwipe.drag

@Composable
internal fun Modifier.topLevelSwipe(
    key: NavKey,
    enabled: Boolean,
    onNavigate: (NavKey) -> Unit,
): Modifier {
    val index = topLevelRoutes.indexOf(key)
    // A disabled modifier, or a key that is not a top-level route, returns the modifier unchanged,
    // so no gesture handler is installed.
    if (!enabled || index < 0) return this
    // pointerInput(Unit) is never restarted, so these updated states let its coroutine read the
    // latest index, callback and motion flag.
    val indexState by rememberUpdatedState(index)
    val navigate by rememberUpdatedState(onNavigate)
    val richMotion by rememberUpdatedState(LocalDesignEffects.current.richMotion)
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // At density 2, 700 dp/s becomes 1400 px/s and 48 dp becomes 96 px.
    val flingThreshold = with(density) { SWIPE_VELOCITY.toPx() }
    val anchorReach = with(density) { EDGE_GIVE.toPx() }
    return this.pointerInput(Unit) {
        val tracker = VelocityTracker()
        // With width 1080 and offset -400, a slow drag clears the third (360), giving hop 1. A
        // flick of -1500 px/s with offset -50 also gives hop 1. A positive flick against a
        // negative offset falls through to the third test.
        val handleDragEnd: () -> Unit = {
            val width = size.width.toFloat()
            val flingX = tracker.calculateVelocity().x
            val offset = TopLevelSwipe.offset
            val hop = when {
                // A fast flick in the drag direction wins.
                abs(flingX) >= flingThreshold && flingX * offset > 0f -> if (flingX < 0f) 1 else -1
                // A slow drag must cross a third of the page.
                abs(offset) >= width / 3f -> if (offset < 0f) 1 else -1
                else -> 0
            }
            val target = topLevelRoutes.getOrNull(indexState + hop)
            if (hop != 0 && target != null) {
                // Hand the current offset over to the neighbour and navigate there.
                TopLevelSwipe.handOver(hop * width)
                // handOver runs before navigate. When the route is first or last and has no
                // neighbour, only settle runs.
                navigate(target)
            }
            TopLevelSwipe.settle(scope, flingX, richMotion)
        }
        // A cancelled drag settles with zero velocity and never navigates.
        detectHorizontalDragGestures(
            onDragStart = {
                tracker.resetTracking()
                TopLevelSwipe.grab()
            },
            onDragEnd = handleDragEnd,
            onDragCancel = { TopLevelSwipe.settle(scope, 0f, richMotion) },
            onHorizontalDrag = { change, amount ->
                tracker.addPosition(change.uptimeMillis, change.position)
                val width = size.width.toFloat()
                val hasPrevious = indexState > 0
                val hasNext = indexState < topLevelRoutes.lastIndex
                TopLevelSwipe.drag(amount, width, anchorReach, hasPrevious, hasNext)
            },
        )
    }
}
