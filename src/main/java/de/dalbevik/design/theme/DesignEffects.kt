package de.dalbevik.design.theme

/**
 * Appearance switches the tokens alone cannot express: blur, shadows, motion character and
 * pill opacity.
 */
data class DesignEffects(
    val blur: Boolean,
    val shadows: Boolean,
    /** When off, animations snap to their end state instead of easing. */
    val richMotion: Boolean,
    val pillOpacity: Float = 0.55f,
)
