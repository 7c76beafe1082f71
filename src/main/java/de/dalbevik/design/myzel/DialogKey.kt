package de.dalbevik.design.myzel

import de.dalbevik.design.components.KeyStyle

/**
 * One key in a Myzel dialog's row of actions.
 */
data class DialogKey(
    val label: String,
    val style: KeyStyle,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
