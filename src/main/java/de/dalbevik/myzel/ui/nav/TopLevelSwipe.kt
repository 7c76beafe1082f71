/*
 * Holds one shared swipe offset for the top-level pages. `drag` moves it with resistance and
 * clamping, `handOver` adds raw deltas, and `settle` springs it back to zero in a launched job.
 * `grab` and `clear` cancel that job, and each new `settle` cancels the previous one, so at most
 * one animation writes `offset`.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sqrt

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
