package org.evvero

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.repo.startRepoMoves
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint
import java.security.Security
import keystore.AndroidKeyStoreProvider
import org.evvero.download.LocalIconFetcher
import org.evvero.download.coil.DownloadRequestFetcher
import org.evvero.repo.RepoUpdateWorker
import org.evvero.settings.SettingsConstants.PREF_DEFAULT_APP_AUTO_UPDATES
import org.evvero.settings.SettingsConstants.PREF_DEFAULT_REPO_AUTO_UPDATES
import org.evvero.settings.SettingsManager
import org.evvero.settings.toAutoUpdateValue
import org.evvero.updates.AppUpdateWorker

/**
 * The phone app. Hilt_App injects the fields before [onCreate]; WorkManager builds its workers with
 * [workerFactory], and Coil loads repository images and installed apps' icons through the fetchers.
 */
class App : Hilt_App(), Configuration.Provider, SingletonImageLoader.Factory {

    lateinit var settingsManager: SettingsManager

    lateinit var workerFactory: HiltWorkerFactory

    lateinit var downloadRequestFetcherFactory: DownloadRequestFetcher.Factory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // Robolectric has no Android keystore: its stand-in comes in only where the platform lacks one.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        // the background updates run as the settings say, also after the app was updated
        val prefs = settingsManager.prefsFlow.value
        val repoUpdates = prefs.get<String>("repoAutoUpdates") ?: PREF_DEFAULT_REPO_AUTO_UPDATES
        val appUpdates = prefs.get<String>("appAutoUpdates") ?: PREF_DEFAULT_APP_AUTO_UPDATES
        RepoUpdateWorker.scheduleOrCancel(this, repoUpdates.toAutoUpdateValue())
        AppUpdateWorker.scheduleOrCancel(this, appUpdates.toAutoUpdateValue())
        // the one-time repository moves (their flags make later starts skip them)
        val graph = EntryPointAccessors.fromApplication(this, AppPanelEntryPoint::class.java)
        startRepoMoves(this, graph.db(), graph.repoManager(), graph.ioScope())
    }

    override fun newImageLoader(context: PlatformContext): ImageLoader =
        ImageLoader.Builder(context)
            .components {
                add(downloadRequestFetcherFactory)
                add(LocalIconFetcher.Factory(context, downloadRequestFetcherFactory))
            }
            .build()
}
