/*
 * Shows repository update runs on the board held by RepoBoardState. Each emitted run is put on
 * screen, held briefly, then recorded in the shared `last` ref. A finished run suspends `emit`
 * until the manager's `updateRun` reports a different or null run, or a dismissal arrives. Because
 * `emit` suspends, the next value is handled only after it returns.
 */
package de.dalbevik.myzel.ui.nav

import de.dalbevik.myzel.repo.RepoUpdateRun
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.jvm.internal.Ref
import org.evvero.repo.RepoUpdateManager

/** The run to display — skipping a run that was already over when we first looked, so that
 *  launching the app doesn't re-show an old result — kept until it is dismissed. */
internal class RepoBoardCollector(
    private val last: Ref.ObjectRef<RepoUpdateRun?>,
    private val state: RepoBoardState,
    private val manager: RepoUpdateManager,
) : FlowCollector<RepoUpdateRun?> {
    override suspend fun emit(value: RepoUpdateRun?) {
        val finishedAt = value?.finishedAt
        // A finished run is skipped only while `last` is empty and `isOld` accepts its end time.
        // For example, a run that ended before launch leaves the board empty, but a run that
        // finishes while being watched stays.
        if (value == null || (finishedAt != null && last.element == null && isOld(finishedAt))) {
            state.run = null
            return
        }
        state.run = value

        // Give a phase change longer on screen than an ordinary progress step.
        delay(
            if (value.phaseChangedFrom(last.element)) {
                400L
            } else {
                80L
            },
        )
        // Updated after the delay, so `phaseChangedFrom` always compares against the run shown
        // before this one.
        last.element = value
        // A run still in progress returns at once, so the next progress value can replace it.
        if (!value.isFinished) return

        // A dismissal press left over from before this run finished is void.
        state.dismissals.tryReceive()

        // true: another run took over, false: the board was dismissed.
        val keep = merge(
            manager.updateRun
                .filter { it == null || it.id != value.id }
                .map { true },
            state.dismissals.receiveAsFlow().map { false },
        ).first()

        // On takeover the old run stays shown until the new emission replaces it. Clearing `last`
        // on dismissal makes the next old finished run skip again.
        if (!keep) {
            state.run = null
            last.element = null
        }
    }
}
