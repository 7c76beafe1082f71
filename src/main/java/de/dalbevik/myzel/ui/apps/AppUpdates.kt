package de.dalbevik.myzel.ui.apps

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.evvero.updates.UpdatesManager

/**
 * Exposes the package names of the apps that [UpdatesManager] reports as having an update.
 */
class AppUpdates(manager: UpdatesManager, scope: CoroutineScope) {

    /** The set of installed packages with an update available. */
    val packageNames: StateFlow<Set<String>> = manager.updates
        .map { list -> list.orEmpty().mapTo(HashSet()) { it.packageName } }
        .stateIn(scope, SharingStarted.WhileSubscribed(5_000), emptySet())
}
