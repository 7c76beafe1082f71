package de.dalbevik.design.components

import androidx.compose.runtime.Composable

/** DSL for the rows of a settings group. */
class SettingsGroupScope {
    /**
     * Rows are kept in the order they were added.
     */
    internal val rows = mutableListOf<@Composable (RowPosition) -> Unit>()
    fun row(content: @Composable (RowPosition) -> Unit) {
        rows += content
    }
}
