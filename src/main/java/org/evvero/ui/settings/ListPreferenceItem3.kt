/*
 * Wraps a stored list preference as a composable row for a lazy list. invoke remembers the state
 * held under key, with defaultValue as the fallback when nothing is stored. It hands that same
 * state to ListPreference, which shows values and writes the chosen one back to it. The title,
 * icon and summary lambdas each read state.value when they run, so they reflect the current
 * choice.
 */
package org.evvero.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.ListPreferenceType
import me.zhanghai.compose.preference.rememberPreferenceState

internal class ListPreferenceItem3<T>(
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
        ListPreference(
            state = state,
            values = values,
            title = {
                val value by state
                if (value != null) {
                    // The title is the value's toString, and when the value is null no title text
                    // is drawn.
                    Text((value.toString()))
                }
            },
            modifier = modifier,
            enabled = true,
            icon = icon?.let { icon ->
                @Composable {
                    // Gives the icon the value read at drawing time, not a value captured when the
                    // lambda was built.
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
