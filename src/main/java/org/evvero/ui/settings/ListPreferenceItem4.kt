/*
 * Wraps a stored list preference as a lazy-list row titled with the mirror chooser string
 * resource. invoke remembers the state for key, with defaultValue as the fallback, and gives it to
 * ListPreference. The icon and summary lambdas read state.value whenever they draw, so both follow
 * the latest choice.
 */
package org.evvero.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.ListPreferenceType
import me.zhanghai.compose.preference.rememberPreferenceState
import org.evvero.R

internal class ListPreferenceItem4<T>(
    private val values: List<T>,
    private val modifier: Modifier,
    private val icon: (@Composable (T) -> Unit)?,
    private val summary: (@Composable (T) -> Unit)?,
    private val type: ListPreferenceType,
    private val valueToText: @Composable (T) -> AnnotatedString,
    private val item: @Composable (value: T, currentValue: T, onClick: () -> Unit) -> Unit,
    private val key: String,
    private val defaultValue: T
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val state = rememberPreferenceState(key, defaultValue)
        // read the value here so this item recomposes when it changes
        state.value
        // The title lambda casts the current value to String before showing the fixed title, so it
        // throws ClassCastException when the stored value is not a String. That read also makes
        // the title recompose on each change.
        ListPreference(
            state = state,
            values = values,
            title = {
                state.value as String
                Text(stringResource(R.string.pref_mirror_chooser_title))
            },
            modifier = modifier,
            enabled = true,
            icon = icon?.let { icon ->
                @Composable {
                    icon(state.value)
                }
            },
            summary = summary?.let { summary ->
                @Composable {
                    summary(state.value)
                }
            },
            type = type,
            valueToText = valueToText,
            item = item,
        )
    }
}
