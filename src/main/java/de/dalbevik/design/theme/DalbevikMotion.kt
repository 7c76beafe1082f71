package de.dalbevik.design.theme

import androidx.compose.animation.core.CubicBezierEasing

/**
 * Easing curves shared across the app (Material 3 motion tokens).
 */
object DalbevikMotion {
    /** Elements arrive decisively and settle (entrances, reveals). */
    val EmphasizedDecelerate = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1.0f)

    /** Elements depart with intent (exits, dismissals). */
    val EmphasizedAccelerate = CubicBezierEasing(0.3f, 0.0f, 0.8f, 0.15f)

    /** Small reversible property changes (toggles, color crossfades). */
    val Standard = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)
}
