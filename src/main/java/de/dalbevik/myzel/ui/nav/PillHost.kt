package de.dalbevik.myzel.ui.nav

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

import de.dalbevik.design.components.PillScrollBehavior

import dev.chrisbanes.haze.HazeState

/**
 * Shared state for the floating pill: its [HazeState] lets content scrolling behind the pill
 * show through it. [onPillShown] and [onPillGone] track how many pills are on screen. The
 * scroll-driven hide/show delegates to [scrollBehavior] only while a pill is shown (shownCount > 0).
 */
class PillHost(
    val hazeState: HazeState,
    val scrollBehavior: PillScrollBehavior,
) {
    /**
     * Kept as Compose state so readers of isShown recompose when pills appear or disappear.
     */
    var shownCount by mutableIntStateOf(0)

    /**
     * Every call must be matched by one onPillGone; an unmatched call keeps isShown true.
     */
    fun onPillShown() {
        shownCount++
    }

    /**
     * No lower bound: an extra call drives the count negative, and the next onPillShown then
     * leaves isShown false.
     */
    fun onPillGone() {
        shownCount--
    }

    val isShown: Boolean
        get() = shownCount > 0

    val nestedScrollConnection: NestedScrollConnection =
        object : NestedScrollConnection {
            // Forward pre-scroll to the pill's scroll behavior only while a pill is shown.
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource,
            ): Offset =
                if (isShown) {
                    // Only pre-scroll is forwarded; post-scroll and fling keep the interface
                    // defaults.
                    scrollBehavior.nestedScrollConnection.onPreScroll(available, source)
                } else {
                    // Consumes nothing, so the whole scroll passes on to the content.
                    Offset.Zero
                }
        }
}
