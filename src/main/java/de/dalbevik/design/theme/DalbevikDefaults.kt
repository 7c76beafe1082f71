package de.dalbevik.design.theme

import androidx.compose.ui.graphics.Color

/**
 * Default colour values.
 */
object DalbevikDefaults {
    /** Blue default accent. */
    val accent = Color(0xFF3D63D8)

    /** The Myzel design's own accent, a signal orange. */
    val myzelAccent = Color(0xFFF25C19)
}
