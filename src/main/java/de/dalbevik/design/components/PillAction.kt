package de.dalbevik.design.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One icon action pinned to the trailing edge of the pill row ([PillNavRow]).
 */
data class PillAction(
    val icon: ImageVector,
    val contentDescription: String,
    val badgeCount: Int? = null,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
