package de.dalbevik.myzel.watch

import kotlinx.coroutines.flow.FlowCollector

/** Reicht von jeder gekoppelten Uhr nur die Schlüssel-ID weiter. */
internal class WatchInstallerKeyIdCollector(private val collector: FlowCollector<String?>) : FlowCollector<PairedWatch?> {
    /**
     * A null watch becomes a null key ID, so unpairing also counts as a change.
     */
    override suspend fun emit(value: PairedWatch?) {
        collector.emit(value?.keyId)
    }
}
