/*
 * Turns a Unit flow into a Boolean flow that emits false once for each upstream signal.
 */
package de.dalbevik.myzel.ui.nav

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnitToFalseFlow(private val upstream: Flow<Unit>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect {
            collector.emit(false)
        }
    }
}
