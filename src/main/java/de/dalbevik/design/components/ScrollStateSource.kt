/*
 * Reports thumb placement for a plain scrolling container from its exact offset, scroll range and
 * viewport size.
 */
package de.dalbevik.design.components

import androidx.compose.foundation.ScrollState

/** A [ScrollState] adapted to [ScrollbarSource]. */
internal class ScrollStateSource(private val state: ScrollState) : ScrollbarSource {
    override val isScrolling: Boolean get() = state.isScrollInProgress

    override fun span(): ScrollbarSpan? {
        val range = state.maxValue
        val viewport = state.viewportSize
        // A range of Int.MAX_VALUE is ScrollState's value while the size is not known yet.
        if (range <= 0 || range == Int.MAX_VALUE || viewport <= 0) return null
        // Viewport 400 and range 600 give a visible fraction of 0.4, and an offset of 300 gives
        // progress 0.5.
        return ScrollbarSpan(progress = state.value.toFloat() / range, visible = viewport.toFloat() / (viewport + range))
    }
}
