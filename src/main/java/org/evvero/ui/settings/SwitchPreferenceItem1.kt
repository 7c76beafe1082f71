/*
 * Renders a switch row whose on/off value is kept in the preference stored under key. It shows a
 * caller-supplied title, plus an optional icon and summary that are redrawn from the current
 * switch value.
 */
package org.evvero.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import me.zhanghai.compose.preference.SwitchPreference
import me.zhanghai.compose.preference.rememberPreferenceState

@Composable
internal fun SwitchPreferenceItem1(
    key: String,
    title: String,
    defaultValue: Boolean,
    iconToShowDependentOnValue: (@Composable (Boolean) -> Unit)? = null,
    summaryToShowDependentOnValue: (@Composable (Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The state is looked up by key, and defaultValue applies only when nothing is stored under
    // that key yet.
    val state = rememberPreferenceState(key, defaultValue)
    SwitchPreference(
        state = state,
        title = { Text(title) },
        modifier = modifier,
        icon = iconToShowDependentOnValue?.let { { iconToShowDependentOnValue(state.value) } },
        summary = summaryToShowDependentOnValue?.let { { summaryToShowDependentOnValue(state.value) } },
    )
}
