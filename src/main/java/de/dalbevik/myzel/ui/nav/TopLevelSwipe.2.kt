/*
 * Turns horizontal drags on a top-level route's content into moves to the neighbouring entry of
 * topLevelRoutes. Each drag delta goes to the shared TopLevelSwipe state while a VelocityTracker
 * records positions. On release a hop of -1, 0 or +1 is chosen. If a neighbour exists, the offset
 * is handed over and navigation runs. Settle is always called. At drag start the tracker is reset
 * and grab is called before any deltas arrive.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import de.dalbevik.design.theme.LocalDesignEffects
import org.evvero.ui.navigation.topLevelRoutes
import kotlin.math.abs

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
