package de.dalbevik.design.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Defaults for the scrollbar family. */
object ScrollbarDefaults {
    /** The colour of a thumb and a bar's fill — the theme's *onSurfaceVariant* kept translucent. */
    @Composable
    fun barColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f)
}
