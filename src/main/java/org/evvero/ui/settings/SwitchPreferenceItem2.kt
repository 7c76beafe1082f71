/*
 * Renders a switch row bound to the preference under key, titled from the R.string.useDnsCache
 * resource, and passes the live switch value to the optional icon and summary lambdas.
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
internal fun SwitchPreferenceItem2(
    key: String,
    defaultValue: Boolean,
    iconToShowDependentOnValue: (@Composable (Boolean) -> Unit)? = null,
    summaryToShowDependentOnValue: (@Composable (Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val state = rememberPreferenceState(key, defaultValue)
    // A null lambda stays null, so no slot is passed; otherwise the wrapper reads state.value when
    // composed, so each toggle redraws it.
    SwitchPreference(
        state = state,
        title = { Text(stringResource(R.string.useDnsCache)) },
        modifier = modifier,
        icon = iconToShowDependentOnValue?.let { { iconToShowDependentOnValue(state.value) } },
        summary = summaryToShowDependentOnValue?.let { { summaryToShowDependentOnValue(state.value) } },
    )
}
