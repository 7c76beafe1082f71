package de.dalbevik.design.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.dalbevik.design.R
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.components.RowPosition

/**
 * Composable content of [AppearanceSettings] that captures nothing.
 */
internal object ComposableSingletonsAppearanceSettings {
    /**
     * Kept in a single instance so callers pass the same lambda object each time, letting Compose
     * skip recomposing rows that receive it.
     */
    private val _dynamicAccentRow: @Composable() ((RowPosition) -> Unit) = { position: RowPosition ->
        ListRow(
            position = position,
            title = stringResource(id = R.string.nd_accent_dynamic),
            summary = stringResource(id = R.string.nd_accent_dynamic_summary),
        )
    }
    /**
     * The dynamic accent row.
     */
    val dynamicAccentRow: @Composable() ((RowPosition) -> Unit)
        get() = _dynamicAccentRow
    /**
     * The icon is decorative, so its content description is null and screen readers skip it.
     */
    private val _addIcon: @Composable() (() -> Unit) = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }
    /**
     * The add icon.
     */
    val addIcon: @Composable() (() -> Unit)
        get() = _addIcon
    /**
     * Padding of zero leaves the icon's layout unchanged; the modifier exists only as an explicit
     * default.
     */
    private val _checkIcon: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.padding(0.dp),
        )
    }
    /**
     * The check icon.
     */
    val checkIcon: @Composable() (() -> Unit)
        get() = _checkIcon
    /**
     * Unlike the other lambdas this field is public, so callers may use either it or
     * collapseAllLabel, which return the same instance.
     */
    val _collapseAllLabel: @Composable() (RowScope.() -> Unit) = {
        Text(text = stringResource(id = R.string.nd_collapse_all))
    }
    /**
     * Label of the collapse-all action.
     */
    val collapseAllLabel: @Composable() (RowScope.() -> Unit)
        get() = _collapseAllLabel
}
