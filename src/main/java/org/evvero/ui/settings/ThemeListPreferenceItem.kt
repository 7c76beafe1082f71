/*
 * Shows one settings row, titled by the theme string, for choosing one of the given string values
 * stored under a preference key. The class implements a composable LazyItemScope lambda, so an
 * instance can serve as lazy list item content, and each composition reads the stored value for
 * the key.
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

internal class ThemeListPreferenceItem(
    private val values: List<String>,
    private val modifier: Modifier,
    private val icon: (@Composable (String) -> Unit)?,
    private val summary: (@Composable (String) -> Unit)?,
    private val type: ListPreferenceType,
    private val valueToText: @Composable (String) -> AnnotatedString,
    private val item: @Composable (String, String, () -> Unit) -> Unit,
    private val key: String,
    private val defaultValue: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) {
        val state = rememberPreferenceState(key, defaultValue) // 读取持久化值

        // Icon and summary receive the current stored value through these wrapping lambdas, so
        // they follow the selection as it changes. A missing callback is forwarded as null.
        ListPreference(
            state = state,
            values = values,
            title = { Text(stringResource(R.string.theme)) },
            modifier = modifier,
            enabled = true,
            icon = icon?.let { { it(state.value) } },
            summary = summary?.let { { it(state.value) } },
            type = type,
            valueToText = valueToText,
            item = item,
        )
    }
}
