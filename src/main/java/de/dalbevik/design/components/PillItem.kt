package de.dalbevik.design.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One section of the pill row ([PillNavRow]).
 */
data class PillItem(
    val icon: ImageVector,
    val label: String,
    val badgeCount: Int?,
)
