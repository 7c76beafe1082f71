package de.dalbevik.design.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Descriptor for one dialog key. [isMain] marks the primary action key.
 */
class DialogKey(
    /** Label of the key. */
    val label: String,
    /** Optional icon of the key. */
    val icon: ImageVector?,
    /** Tap action. */
    val onClick: () -> Unit,
    /** True for the primary action key. */
    val isMain: Boolean = false,
    /** Whether the key is enabled. */
    val enabled: Boolean = true,
)
