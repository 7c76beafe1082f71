package org.evvero.ui.discover

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.install.PrivilegedInstaller
import de.dalbevik.myzel.ui.apps.NewApps
import de.dalbevik.myzel.watch.WatchCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.UpdateChecker
import org.evvero.database.DbAppChecker
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.download.NetworkMonitor
import org.evvero.history.HistoryManager
import org.evvero.index.LocalRepoServer
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallBroadcastReceiverFactory
import org.evvero.install.InstallIconResolver
import org.evvero.install.InstalledAppsCache
import org.evvero.install.SessionInstallManager
import org.evvero.install.eventually
import org.evvero.repo.RepoUpdateManager
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import de.dalbevik.myzel.ui.apps.dayTitle
import de.dalbevik.myzel.ui.apps.daysSince
import androidx.compose.ui.test.performClick
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.ui.apps.AppBadgesEntryPoint
import de.dalbevik.myzel.ui.apps.AppUpdates
import de.dalbevik.myzel.ui.discover.DatabaseEntryPoint
import de.dalbevik.myzel.ui.discover.DiscoverSnapshot
import de.dalbevik.myzel.ui.discover.DiscoverSnapshotEntryPoint
import de.dalbevik.myzel.ui.discover.RepoUpdateEntryPoint
import de.dalbevik.myzel.watch.WatchCatalogEntryPoint
import org.evvero.R
import org.evvero.ui.lists.AppListType
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Hands the screen's composables the singletons they look up, which the test builds. */
class DiscoverTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var component: Any
    override fun generatedComponent(): Any = component
}

@RunWith(RobolectricTestRunner::class)
@Config(application = DiscoverTestApp::class)
class DiscoverViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(context)
    private val compatibilityChecker = CompatibilityChecker(context)
    private val repoManager = RepoManager(context, db, downloaderFactory, http) { true }
    private val notifications = NotificationManager(context)
    private val installedApps = InstalledAppsCache(context, scope)
    private val appInstallManager = AppInstallManager(
        context, downloaderFactory,
        de.dalbevik.myzel.install.SessionInstallManager(
            SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(context), settings, scope,
        ),
        notifications, HistoryManager(context, settings), InstallIconResolver(context), scope,
    )
    private val updatesManager = UpdatesManager(
        context, DbAppChecker(db, UpdateChecker(compatibilityChecker)), settings, repoManager, installedApps,
        notifications, UpdateInstaller(context, db, repoManager, appInstallManager, scope), scope,
    )
    private val repoUpdateManager =
        RepoUpdateManager(context, db, repoManager, updatesManager, settings, downloaderFactory, notifications)
    private val server = LocalRepoServer()
    private val newApps = NewApps(db, scope)
    private val watchCatalog = WatchCatalog(context, db, scope)
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            (context as DiscoverTestApp).component = object :
                GeneratedComponent, RepoUpdateEntryPoint, AppBadgesEntryPoint, WatchCatalogEntryPoint, DatabaseEntryPoint,
                DiscoverSnapshotEntryPoint {
                override fun repoUpdateManager() = this@DiscoverViewModelTest.repoUpdateManager
                override fun appUpdates() = AppUpdates(updatesManager, scope)
                override fun newApps() = this@DiscoverViewModelTest.newApps
                override fun watchCatalog() = this@DiscoverViewModelTest.watchCatalog
                override fun db() = this@DiscoverViewModelTest.db
                override fun discoverSnapshot() = DiscoverSnapshot(context, scope, settings, repoManager, installedApps)
            }
        }
    }).around(compose)

    private fun viewModel() = DiscoverViewModel(
        context, SavedStateHandle(), db, NetworkMonitor(context, settings, scope), settings, repoManager,
        repoUpdateManager, installedApps, newApps,
        de.dalbevik.myzel.ui.discover.DiscoverSnapshot(context, scope, settings, repoManager, installedApps),
        watchCatalog,
    )

    @After fun stop() {
        server.close()
        scope.cancel()
    }

    @Test
    fun theRecentlyUpdatedExpanderGroupsTheAppsByDayAndOpensRecentApps() {
        server.publish(1000, "org.example.a_1", "org.example.b_5")
        db.getRepositoryDao().insert(InitialRepository("Local", server.address, emptyList(), "", "", 1, true))
        runBlocking { repoUpdateManager.updateRepos() }
        val viewModel = viewModel()
        var opened: Any? = null
        compose.setContent { Discover(viewModel.discoverModel.collectAsState().value, {}, {}, { opened = it }) }
        val apps = eventually { (viewModel.discoverModel.value as? LoadedDiscoverModel)?.takeIf { it.recentlyUpdatedAppsLoaded } }.recentlyUpdatedApps
        val title = context.getString(R.string.myzel_recent_title)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText(title).performScrollTo().performClick()
        apps.groupBy { it.lastUpdated.daysSince() }.values.forEach {
            compose.onNodeWithText("${it.first().lastUpdated.dayTitle()} · ${it.size}").assertExists()
        }
        val showAll = context.resources.getQuantityString(R.plurals.myzel_recent_show_all, apps.size, apps.size)
        compose.onNodeWithText(showAll).performScrollTo().performClick()
        assertTrue(opened is de.dalbevik.myzel.recent.RecentApps)
    }
}
