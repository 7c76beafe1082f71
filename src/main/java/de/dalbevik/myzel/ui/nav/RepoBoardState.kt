/*
 * Shared state between the board UI and RepoBoardCollector: the UI reads `run` and calls
 * `dismiss`, and the collector writes `run` and consumes `dismissals`.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.dalbevik.myzel.repo.RepoUpdateRun
import kotlinx.coroutines.channels.Channel

/**
 * What the repository board shows while a fetch runs: the run on screen and the pending
 * dismissal of a finished one.
 */
@Stable
class RepoBoardState {
    /** The run on screen; null when the board is empty. */
    var run: RepoUpdateRun? by mutableStateOf(null)
        /**
         * Outside this module `run` is read-only; the collector decides what is shown.
         */
        internal set

    /** Pending dismissal presses; conflated, so only one is kept. */
    internal val dismissals = Channel<Unit>(Channel.CONFLATED)

    /** Dismisses the board. A press while the run is still going does nothing. */
    fun dismiss() {
        // On a conflated channel `trySend` replaces any pending press, so repeated taps queue a
        // single dismissal.
        if (run?.isFinished == true) dismissals.trySend(Unit)
    }
}
