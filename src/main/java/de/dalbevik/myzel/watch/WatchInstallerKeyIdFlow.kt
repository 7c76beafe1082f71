package de.dalbevik.myzel.watch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Die Schlüssel-ID der gekoppelten Uhr als eigener Flow. */
internal class WatchInstallerKeyIdFlow(private val pairedWatch: Flow<PairedWatch?>) : Flow<String?> {
    /**
     * Each collection starts a fresh collection of the paired-watch flow, so every collector gets
     * its own upstream.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        pairedWatch.collect(WatchInstallerKeyIdCollector(collector))
    }
}
