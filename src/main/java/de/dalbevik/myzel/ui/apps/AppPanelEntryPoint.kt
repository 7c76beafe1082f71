/*
 * Exposes every app-wide object AppPanel draws on from Hilt's singleton component. These cover the
 * database and its update checker, install and update managers, the installed-apps cache,
 * favorites, settings, repositories, network monitoring and a coroutine scope. A Hilt entry point
 * lets code that Hilt does not construct, such as a composable, fetch these objects.
 */
package de.dalbevik.myzel.ui.apps

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.dalbevik.myzel.favorites.FavoritesManager
import kotlinx.coroutines.CoroutineScope
import org.evvero.database.DbUpdateChecker
import org.evvero.database.FDroidDatabase
import org.evvero.download.NetworkMonitor
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager

/** Hilt access to the singletons [AppPanel] needs. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppPanelEntryPoint {
  fun appInstallManager(): AppInstallManager

  fun db(): FDroidDatabase

  fun dbUpdateChecker(): DbUpdateChecker

  fun favoritesManager(): FavoritesManager

  fun installedAppsCache(): InstalledAppsCache

  fun ioScope(): CoroutineScope

  fun networkMonitor(): NetworkMonitor

  fun repoManager(): RepoManager

  fun settingsManager(): SettingsManager

  fun updateInstaller(): UpdateInstaller

  fun updatesManager(): UpdatesManager
}
