/*
 * Decides whether the top-level pages layer is visible by counting composed `Placeholder` calls.
 * It also answers, through `shows`, whether a page key belongs to the layer.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * The top-level pages layer: how many placeholders currently claim it, and which page
 * keys it shows.
 */
class TopLevelPagesState {
    /** Placeholder claims; non-zero means the layer is visible. */
    var placeholders by mutableIntStateOf(0)

    val isVisible: Boolean get() = placeholders > 0

    /** The keys of the pages this layer shows. */
    internal var pageKeys: Set<Any> = emptySet()

    /**
     * A null key is always false, since a `Set<Any>` holds no nulls.
     */
    fun shows(key: Any?): Boolean = key in pageKeys

    /** Counts as a placeholder claim for as long as it is in composition. */
    @Composable
    fun Placeholder() {
        // Keyed on `Unit`, the claim is taken once on entering composition and released on
        // leaving. With two placeholders composed the count is 2, and the layer stays visible
        // until both leave.
        DisposableEffect(Unit) {
            placeholders += 1
            onDispose { placeholders -= 1 }
        }
    }
}
