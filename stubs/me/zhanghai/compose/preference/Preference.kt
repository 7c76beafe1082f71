/*
 * Stand-in for the compose-preference library (me.zhanghai.compose.preference, not served): only
 * the members the app calls. Preferences are an immutable map in a MutableStateFlow that
 * ProvidePreferenceLocals hands down; rememberPreferenceState reads and writes one key of it, and
 * ListPreference/SwitchPreference are plain Material 3 rows over such a state.
 */
package me.zhanghai.compose.preference

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** An immutable set of preferences by key. */
interface Preferences {
    operator fun <T> get(key: String): T?
    fun asMap(): Map<String, Any>
    fun toMutablePreferences(): MutablePreferences
}

/** Preferences that can be changed in place. */
interface MutablePreferences : Preferences {
    operator fun <T> set(key: String, value: T?)
}

/** [Preferences] over a map; a null value removes its key. */
class MapPreferences(private val map: Map<String, Any> = emptyMap()) : MutablePreferences {
    private val values = map.toMutableMap()

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String): T? = values[key] as T?

    override fun <T> set(key: String, value: T?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    override fun asMap(): Map<String, Any> = values.toMap()

    override fun toMutablePreferences(): MutablePreferences = MapPreferences(values)

    override fun equals(other: Any?): Boolean = other is MapPreferences && other.values == values

    override fun hashCode(): Int = values.hashCode()
}

val LocalPreferenceFlow = compositionLocalOf<MutableStateFlow<Preferences>> {
    error("No preferences: wrap the content in ProvidePreferenceLocals")
}

/** Hands [flow] down to the preference composables in [content]. */
@Composable
fun ProvidePreferenceLocals(
    flow: MutableStateFlow<Preferences> = remember { MutableStateFlow(MapPreferences()) },
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalPreferenceFlow provides flow, content = content)
}

/** The preference [key] as state; writing it stores the new value in the preferences. */
@Composable
fun <T> rememberPreferenceState(key: String, defaultValue: T): MutableState<T> {
    val flow = LocalPreferenceFlow.current
    val preferences by flow.collectAsState()
    return remember(flow, key, defaultValue) {
        object : MutableState<T> {
            override var value: T
                get() = preferences.get<T>(key) ?: defaultValue
                set(value) = flow.update { it.toMutablePreferences().apply { set(key, value) } }

            override fun component1(): T = value
            override fun component2(): (T) -> Unit = { value = it }
        }
    }
}

enum class ListPreferenceType { ALERT_DIALOG, DROPDOWN_MENU }

/** Picks one of [values] for [state], in a dialog or a drop-down menu as [type] says. */
@Composable
fun <T> ListPreference(
    state: MutableState<T>,
    values: List<T>,
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    summary: (@Composable () -> Unit)? = null,
    type: ListPreferenceType = ListPreferenceType.ALERT_DIALOG,
    valueToText: @Composable (T) -> AnnotatedString = { AnnotatedString(it.toString()) },
    item: @Composable (value: T, currentValue: T, onClick: () -> Unit) -> Unit = { value, currentValue, onClick ->
        Row(
            Modifier.fillMaxWidth().selectable(value == currentValue, role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = value == currentValue, onClick = null)
            Text(valueToText(value), Modifier.padding(start = 16.dp))
        }
    },
) {
    var open by rememberSaveable { mutableStateOf(false) }
    Box {
        PreferenceRow(title, modifier.clickable(enabled) { open = true }, enabled, icon, summary) {}
        val choose = { value: T -> state.value = value; open = false }
        if (type == ListPreferenceType.DROPDOWN_MENU) {
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                values.forEach { value -> DropdownMenuItem(text = { Text(valueToText(value)) }, onClick = { choose(value) }) }
            }
        } else if (open) {
            AlertDialog(
                onDismissRequest = { open = false },
                confirmButton = {},
                title = title,
                text = { Column { values.forEach { value -> item(value, state.value) { choose(value) } } } },
            )
        }
    }
}

/** Switches [state] on and off. */
@Composable
fun SwitchPreference(
    state: MutableState<Boolean>,
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    summary: (@Composable () -> Unit)? = null,
) {
    val row = modifier.clickable(enabled, role = Role.Switch) { state.value = !state.value }
    PreferenceRow(title, row, enabled, icon, summary) {
        Switch(checked = state.value, onCheckedChange = null, enabled = enabled)
    }
}

@Composable
private fun PreferenceRow(
    title: @Composable () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    icon: (@Composable () -> Unit)?,
    summary: (@Composable () -> Unit)?,
    trailing: @Composable () -> Unit,
) {
    val color = LocalContentColor.current.copy(alpha = if (enabled) 1f else 0.38f)
    Row(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        CompositionLocalProvider(LocalContentColor provides color) {
            if (icon != null) Box(Modifier.padding(end = 16.dp)) { icon() }
            Column(Modifier.weight(1f)) {
                ProvideTextStyle(MaterialTheme.typography.bodyLarge, title)
                if (summary != null) ProvideTextStyle(MaterialTheme.typography.bodyMedium, summary)
            }
            trailing()
        }
    }
}
