/*
 * Turns a run flow into a Boolean flow that emits true once for every upstream run, ignoring the
 * run itself.
 */
package de.dalbevik.myzel.ui.nav

import de.dalbevik.myzel.repo.RepoUpdateRun
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RunToTrueFlow(private val upstream: Flow<RepoUpdateRun>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect {
            collector.emit(true)
        }
    }
}
