/*
 * Estimates a lazy list's thumb from its visible items only: span() treats every item as the
 * visible average plus spacing, so extent and position are approximate, and it returns null when
 * nothing shows or nothing scrolls.
 */
package de.dalbevik.design.components

import androidx.compose.foundation.lazy.LazyListState
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/** A [LazyListState] adapted to [ScrollbarSource]. The thumb is a ratio, so its size comes from the fraction of items on screen and its position from how far the first visible item has moved. */
internal class LazyListSource(private val state: LazyListState) : ScrollbarSource {
    override val isScrolling: Boolean get() = state.isScrollInProgress

    override fun span(): ScrollbarSpan? {
        val layout = state.layoutInfo
        val visible = layout.visibleItemsInfo
        if (visible.isEmpty() || (!state.canScrollForward && !state.canScrollBackward)) return null

        // Example: visible sizes 100 and 120 with spacing 8 give 118 per item, so 50 items and no
        // padding make an extent of 5900.
        val averageItem = visible.sumOf { it.size }.toFloat() / visible.size + layout.mainAxisItemSpacing
        val viewport = layout.viewportSize.height.toFloat()
        val extent = layout.beforeContentPadding + layout.afterContentPadding +
            layout.totalItemsCount * averageItem
        val position = state.firstVisibleItemIndex * averageItem + state.firstVisibleItemScrollOffset

        val progress = when {
            // The ends are pinned to exact values because the averaged estimate can miss 0 or 1 at
            // the real edges.
            !state.canScrollBackward -> 0f
            !state.canScrollForward -> 1f
            else -> (position / (extent - viewport).coerceAtLeast(1f)).coerceIn(0f, 1f)
        }
        return ScrollbarSpan(progress, (viewport / extent).coerceIn(0f, 1f))
    }
}
