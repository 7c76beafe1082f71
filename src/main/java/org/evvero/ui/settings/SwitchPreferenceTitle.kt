/*
 * Shows the fixed dynamic colors title text.
 */
package org.evvero.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.evvero.R

internal class SwitchPreferenceTitle(
    private val valueDelegate: MutableState<Any>,
) {
    @Composable
    operator fun invoke() {
        // Reading the value subscribes this composable to the state, so it recomposes on each
        // change even though the text shown never depends on it.
        valueDelegate.value
        Text(stringResource(R.string.pref_dyn_colors_title))
    }
}
