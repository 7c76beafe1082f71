/*
 * Draws the given icon with whatever the shared state holds when invoke runs, so a change to that
 * state redraws it.
 */
package org.evvero.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SwitchPreferenceLambda2(
    private val icon: @Composable ((Any?) -> Unit),
    private val state: MutableState<Any?>
) {
    @Composable
    operator fun invoke() {
        icon(state.value)
    }
}
