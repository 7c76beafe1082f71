package de.dalbevik.myzel.watch

import kotlinx.coroutines.flow.FlowCollector

/** Setzt die Erreichbarkeit der Uhr bei jeder neuen Schlüssel-ID auf [WatchReach.Unknown] zurück. */
internal class WatchInstallerReachCollector(
    private val installer: WatchInstaller,
) : FlowCollector<String?> {

    /**
     * Any emission, null included, resets reach to Unknown; the value itself is ignored.
     */
    override suspend fun emit(value: String?) {
        installer._reach.value = WatchReach.Unknown
    }
}
