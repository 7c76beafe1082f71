package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color

/**
 * Default colour values.
 */
object DalbevikDefaults {
    /** Blue default accent. */
    val Accent = Color(0xFF3D63D8)
}
