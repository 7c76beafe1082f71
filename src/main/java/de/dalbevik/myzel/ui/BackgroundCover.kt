package de.dalbevik.myzel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Counts the callers that are currently covering.
 */
class BackgroundCover {
    /**
     * This is Compose state, so readers recompose whenever the number of covering callers changes.
     */
    var count by mutableIntStateOf(0)

    /** Counts this call as covering for as long as [isCovering] is true. */
    @Composable
    fun Covering(isCovering: Boolean) {
        DisposableEffect(isCovering) {
            // Because the effect is keyed on isCovering, a change disposes the old effect, which
            // decrements, before the new one increments, so count stays balanced.
            if (isCovering) count++
            onDispose {
                if (isCovering) count--
            }
        }
    }
}
