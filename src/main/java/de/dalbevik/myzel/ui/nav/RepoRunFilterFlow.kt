/*
 * Wraps a run flow and, on collect, forwards each upstream run downstream except the one object
 * given at construction.
 */
package de.dalbevik.myzel.ui.nav

import de.dalbevik.myzel.repo.RepoUpdateRun
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RepoRunFilterFlow(
    private val upstream: Flow<RepoUpdateRun>,
    private val run: RepoUpdateRun,
) : Flow<RepoUpdateRun> {
    override suspend fun collect(collector: FlowCollector<RepoUpdateRun>) {
        upstream.collect { upstreamRun ->
            // Passes on every run except this very instance.
            if (upstreamRun !== run) {
                collector.emit(upstreamRun)
            }
        }
    }
}
