/*
 * Draws the given summary with the shared state's current value, and reading it inside invoke
 * makes the summary recompose whenever that state changes.
 */
package org.evvero.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SwitchPreferenceLambda3(
    private val summary: @Composable ((Any?) -> Unit),
    private val state: MutableState<Any?>
) {
    @Composable
    operator fun invoke() {
        return summary(state.value)
    }
}
