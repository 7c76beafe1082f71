package de.dalbevik.myzel.ui.details

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Repeats [block] whenever the lifecycle is started, cancels when stopped.
 */
internal suspend fun repeatWhileStarted(lifecycle: Lifecycle, block: suspend () -> Unit) {
    // Suspends until the lifecycle is destroyed, restarting block on each return to STARTED.
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        block()
    }
}
