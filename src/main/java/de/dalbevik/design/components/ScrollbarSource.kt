package de.dalbevik.design.components

/**
 * Where a scrollbar's extent and position come from — implemented once per scrollable container
 * the family understands ([androidx.compose.foundation.ScrollState], [androidx.compose.foundation.lazy.LazyListState], …).
 */
interface ScrollbarSource {
    /** True while this container is being scrolled. */
    val isScrolling: Boolean

    /**
     * Where the thumb should sit, or null when there is no usable measurement or nothing scrolls.
     */
    fun span(): ScrollbarSpan?
}
