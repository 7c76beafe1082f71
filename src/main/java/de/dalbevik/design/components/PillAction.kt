package de.dalbevik.design.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One icon action pinned to the trailing edge of the pill row ([PillNavRow]).
 */
data class PillAction(
    val icon: ImageVector,
    val contentDescription: String,
    val badgeCount: Int? = null,
    /** Optional value text shown at the end of the action's menu row. */
    val value: String? = null,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
