package de.dalbevik.myzel.recent

import android.app.Application
import de.dalbevik.myzel.install.PrivilegedInstaller
import de.dalbevik.myzel.ui.apps.NewApps
import de.dalbevik.myzel.ui.apps.PanelItems
import de.dalbevik.myzel.watch.WatchCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.UpdateChecker
import org.evvero.database.DbAppChecker
import org.evvero.database.FDroidDatabase
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.history.HistoryManager
import org.evvero.index.LocalRepoServer
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallBroadcastReceiverFactory
import org.evvero.install.InstallIconResolver
import org.evvero.install.InstalledAppsCache
import org.evvero.install.SessionInstallManager
import org.evvero.install.eventually
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecentAppsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(context)
    private val repoManager = RepoManager(context, db, downloaderFactory, http) { true }
    private val notifications = NotificationManager(context)
    private val installedApps = InstalledAppsCache(context, scope)
    private val installManager = AppInstallManager(
        context, downloaderFactory,
        de.dalbevik.myzel.install.SessionInstallManager(
            SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(context), settings, scope,
        ),
        notifications, HistoryManager(context, settings), InstallIconResolver(context), scope,
    )
    private val updatesManager = UpdatesManager(
        context, DbAppChecker(db, UpdateChecker(CompatibilityChecker(context))), settings, repoManager, installedApps,
        notifications, UpdateInstaller(context, db, repoManager, installManager, scope), scope,
    )
    private val servers = listOf(LocalRepoServer(), LocalRepoServer())

    @After fun stop() {
        scope.cancel()
        servers.forEach { it.close() }
    }

    private fun addRepo(server: LocalRepoServer, timestamp: Long, vararg apks: String) = runBlocking {
        server.publish(timestamp, *apks)
        repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
        repoManager.addFetchedRepository()
    }

    @Test fun recentAppsAreListedNewestFirstAndFilteredByNewAndUpdated() {
        val now = System.currentTimeMillis()
        addRepo(servers[0], now - 3 * DAY, "org.example.a_1")
        addRepo(servers[1], now - 30 * DAY, "org.example.old_1")
        updatesManager.loadUpdates()
        val source = RecentAppsSource(db, NewApps(db, scope), WatchCatalog(context, db, scope), scope)
        val model = RecentAppsViewModel(repoManager, installedApps, updatesManager, source, PanelItems(repoManager, settings, installedApps)).model
        scope.launch { model.collect {} }
        val items = eventually { model.value }.items

        // the app of the last days is new and updated; the month-old one is left out
        assertEquals(listOf("org.example.a" to true, "org.example.a" to false), items.map { it.app.packageName to it.isNew })
        assertEquals(listOf(true), items.filter(RecentFilter.NEW::matches).map { it.isNew })
        assertEquals(listOf(false), items.filter(RecentFilter.UPDATED::matches).map { it.isNew })
        assertEquals(items, items.filter(RecentFilter.ALL::matches))
    }

    private companion object {
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
