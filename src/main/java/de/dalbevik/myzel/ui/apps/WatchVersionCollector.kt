/*
 * Collects lists of app versions from a flow and publishes a filtered, sorted view as produced
 * Compose state.
 */
package de.dalbevik.myzel.ui.apps

import androidx.compose.runtime.ProduceStateScope
import de.dalbevik.myzel.watch.isForWatch
import kotlinx.coroutines.flow.FlowCollector
import org.evvero.database.AppVersion

/**
 * Übernimmt nur Uhr-Versionen mit bekanntem Versionscode,
 * absteigend nach Versionscode sortiert.
 */
class WatchVersionCollector(
    private val scope: ProduceStateScope<List<AppVersion>>,
    private val codes: Set<Long>,
) : FlowCollector<List<AppVersion>> {
    override suspend fun emit(value: List<AppVersion>) {
        // Each emission replaces the whole state. For example, with codes {3, 5} and watch
        // versions 3, 7 and 5, the state becomes [5, 3]. With empty codes, the state is an empty
        // list.
        scope.value = value
            .filter { it.isForWatch() && it.versionCode in codes }
            .sortedByDescending { it.versionCode }
    }
}
