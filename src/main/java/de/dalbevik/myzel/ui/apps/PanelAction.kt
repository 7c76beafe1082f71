/*
 * Describes one panel button as plain data: a label, an optional icon and handler, and display
 * flags that default to off or absent.
 */
package de.dalbevik.myzel.ui.apps

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

class PanelAction(
    val label: String,
    val icon: ImageVector?,
    val onClick: (() -> Unit)?,
    val led: Color? = null,
    val blinking: Boolean = false,
    val active: Boolean = false,
    val danger: Boolean = false,
    val selected: Boolean? = null,
)
