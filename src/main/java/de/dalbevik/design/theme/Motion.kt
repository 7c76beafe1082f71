package de.dalbevik.design.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

/**
 * An emphasized-decelerate tween of [duration] ms when `effects.richMotion` is on; otherwise the
 * spec snaps instead (the end state is reached immediately).
 */
@Composable
fun <T> emphasizedSpec(duration: Int = 300): FiniteAnimationSpec<T> =
    if (LocalDesignEffects.current.richMotion) {
        // [duration] is the length in milliseconds.
        tween(duration, easing = DalbevikMotion.EmphasizedDecelerate)
    } else {
        // A snap has no duration, so [duration] is ignored here.
        snap()
    }
