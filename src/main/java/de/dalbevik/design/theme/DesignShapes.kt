package de.dalbevik.design.theme

import androidx.compose.ui.unit.Dp

/**
 * Corner radii and row spacing.
 */
data class DesignShapes(
    val group: Dp,
    val inner: Dp,
    val rowGap: Dp,
)
