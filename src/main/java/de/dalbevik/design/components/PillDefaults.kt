package de.dalbevik.design.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The geometry shared by pill-shaped surfaces and the buttons placed on them.
 */
object PillDefaults {

    /** The shape of a pill surface. */
    val shape: Shape = RoundedCornerShape(12.dp)

    /** The shape of a button fitted inside another surface. */
    val buttonShape: Shape = RoundedCornerShape(8.dp)
}
