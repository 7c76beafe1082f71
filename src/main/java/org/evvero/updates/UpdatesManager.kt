/*
 * Publishes the latest updates and apps with issues as state flows, both null until the first
 * check ends. A new check runs on every installed-apps emission. updateAll checks, installs
 * everything listed, checks again and then notifies.
 */
package org.evvero.updates

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.evvero.NotificationManager
import org.evvero.database.DbAppChecker
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager
import org.evvero.ui.apps.AppUpdateItem
import org.evvero.ui.apps.AppWithIssueItem

/** The updates of the installed apps and the apps with issues; checked again when apps change. */
class UpdatesManager(
    @Suppress("unused") private val context: Context,
    private val dbAppChecker: DbAppChecker,
    private val settingsManager: SettingsManager,
    @Suppress("unused") private val repoManager: RepoManager,
    private val installedAppsCache: InstalledAppsCache,
    private val notificationManager: NotificationManager,
    private val updateInstaller: UpdateInstaller,
    private val scope: CoroutineScope,
) {
    private val _updates = MutableStateFlow<List<AppUpdateItem>?>(null)

    /** Null until first checked. */
    val updates: StateFlow<List<AppUpdateItem>?> = _updates.asStateFlow()

    private val _appsWithIssues = MutableStateFlow<List<AppWithIssueItem>?>(null)
    val appsWithIssues: StateFlow<List<AppWithIssueItem>?> = _appsWithIssues.asStateFlow()

    init {
        // A StateFlow emits its current value when collected, so the first check runs as soon as
        // this collector starts.
        installedAppsCache.installedApps.onEach { loadUpdates() }.launchIn(scope)
    }

    /** Checks the installed apps against the database again. */
    fun loadUpdates(): Job = scope.launch {
        val result = dbAppChecker.getApps(installedAppsCache.installedApps.value, settingsManager.ignoredAppIssues)
        _updates.value = result.updates
        _appsWithIssues.value = result.issues
    }

    /**
     * Passing true lets pre-approval be asked now, unlike the background path in updateAll.
     */
    suspend fun updateApp(update: AppUpdateItem) = updateInstaller.updateAll(listOf(update), true)

    /** Installs every update without asking ahead; notifies of those that did not install. */
    suspend fun updateAll() {
        // join waits for this check to finish, so the list installed below is current rather than
        // stale or null. Null counts as empty.
        loadUpdates().join()
        updateInstaller.updateAll(_updates.value.orEmpty(), false)
        // The second check leaves only updates that did not install, and those are what the
        // notification shows.
        loadUpdates().join()
        notificationManager.showAppUpdatesAvailableNotification(_updates.value.orEmpty())
    }
}
