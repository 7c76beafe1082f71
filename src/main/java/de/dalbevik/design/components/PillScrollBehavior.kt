package de.dalbevik.design.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/**
 * A scroll behaviour that snaps a slim overlay (such as [PillNavRow]) away as the underlying
 * list is scrolled *down* and brings it back as the list is scrolled *up*.
 *
 * Attach [nestedScrollConnection] to the scrollable (`Modifier.nestedScroll(...)`) and show the
 * overlay according to [isVisible].
 */
class PillScrollBehavior {
    /** Whether the pill overlay should be shown. Starts visible. */
    var isVisible by mutableStateOf(true)
        internal set

    // Signed scroll accumulated since the last direction change.
    private var travelled = 0f

    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val dy = available.y
            if (dy == 0f) return Offset.Zero
            // A change of direction restarts the accumulated distance.
            travelled = if (travelled * dy < 0f) dy else dy + travelled
            // Below minus 24 px of downward travel the pill hides; above plus 24 px of upward
            // travel it shows again. Within the band visibility stays as it is.
            if (travelled < -SCROLL_THRESHOLD_PX) isVisible = false
            if (travelled > SCROLL_THRESHOLD_PX) isVisible = true
            // Never consume the scroll; the behaviour only observes it to drive visibility.
            return Offset.Zero
        }
    }

    /** Re-show the pill and forget any accumulated scroll. */
    fun show() {
        // The reset comes first so that leftover downward travel cannot hide the pill again on the
        // next small scroll.
        travelled = 0f
        isVisible = true
    }

    companion object {
        private const val SCROLL_THRESHOLD_PX = 24f
    }
}
