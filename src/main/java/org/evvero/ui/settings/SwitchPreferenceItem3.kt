/*
 * Renders a switch row bound to the preference under key, titled from
 * R.string.preventScreenshots_title, with an optional icon and summary driven by the current
 * switch value.
 */
package org.evvero.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.zhanghai.compose.preference.SwitchPreference
import me.zhanghai.compose.preference.rememberPreferenceState
import org.evvero.R

@Composable
internal fun SwitchPreferenceItem3(
    key: String,
    defaultValue: Boolean,
    iconToShowDependentOnValue: (@Composable (Boolean) -> Unit)? = null,
    summaryToShowDependentOnValue: (@Composable (Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val state = rememberPreferenceState(key, defaultValue)
    // Each optional slot is wrapped only when given, and the wrapper reads state.value at
    // composition, so toggling the switch redraws it with the new value.
    SwitchPreference(
        state = state,
        title = { Text(stringResource(R.string.preventScreenshots_title)) },
        modifier = modifier,
        icon = iconToShowDependentOnValue?.let { { iconToShowDependentOnValue(state.value) } },
        summary = summaryToShowDependentOnValue?.let { { summaryToShowDependentOnValue(state.value) } },
    )
}
