package de.dalbevik.design.settings

import androidx.compose.ui.graphics.Color
import de.dalbevik.design.theme.SurfaceColors

/**
 * One previewable world choice: its name, its full [SurfaceColors] and its [accent].
 */
class WorldChoice(
    val name: String,
    val colors: SurfaceColors,
    val accent: Color,
)
