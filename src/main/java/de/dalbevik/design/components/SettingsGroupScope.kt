package de.dalbevik.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/** DSL for the rows of a settings group. */
class SettingsGroupScope {
    /**
     * Rows are kept in the order they were added.
     */
    internal val rows = mutableListOf<@Composable (RowPosition, Shape, Modifier) -> Unit>()
    fun row(content: @Composable (RowPosition, Shape, Modifier) -> Unit) {
        rows += content
    }
}
