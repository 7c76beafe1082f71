package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color

/**
 * A world's accent colors: color, container, selection and mark, each with its
 * `on*` content color, plus an optional [danger]/[onDanger] pair.
 */
data class WorldAccent(
    val color: Color,
    val onColor: Color,
    val container: Color,
    val onContainer: Color,
    val selection: Color,
    val onSelection: Color,
    val mark: Color,
    val onMark: Color,
    /** Optional danger color; `null` when the world has none. */
    val danger: Color?,
    val onDanger: Color?,
)
