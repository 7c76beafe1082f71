package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Surface colour tokens that a shape draws with. */
data class SurfaceColors(
    val background: Color,
    val card: Color,
    val raised: Color,
    val line: Color,
    val text: Color,
    val textVariant: Color,
    val accent: WorldAccent? = null,
    val pill: Color? = null,
    val onPill: Color? = null,
    val lineWidth: Dp = 1.dp,
)
