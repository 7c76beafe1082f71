package org.evvero.ui.lists

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponent
import de.dalbevik.myzel.install.PrivilegedInstaller
import de.dalbevik.myzel.ui.apps.AppBadgesEntryPoint
import de.dalbevik.myzel.ui.apps.AppUpdates
import de.dalbevik.myzel.ui.apps.NewApps
import de.dalbevik.myzel.ui.history.History
import de.dalbevik.myzel.ui.search.GlobalSearch
import de.dalbevik.myzel.watch.WatchCatalog
import de.dalbevik.myzel.watch.WatchCatalogEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.R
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
import org.evvero.install.committedSession
import org.evvero.install.eventually
import org.evvero.search.SearchHistoryManager
import org.evvero.search.SearchManager
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.ui.discover.DiscoverTestApp
import org.evvero.ui.history.HistoryViewModel
import org.evvero.ui.search.SearchInfo
import org.evvero.ui.search.SearchViewModel
import org.evvero.ui.settings.LegacyOnboardingManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app list, search and history screens over the local repository, fed by their view models. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DiscoverTestApp::class)
class AppListsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(context)
    private val repoManager = RepoManager(context, db, downloaderFactory, http) { true }
    private val notifications = NotificationManager(context)
    private val installedApps = InstalledAppsCache(context, scope)
    private val history = HistoryManager(context, settings)
    private val installManager = AppInstallManager(
        context, downloaderFactory,
        de.dalbevik.myzel.install.SessionInstallManager(
            SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(context), settings, scope,
        ),
        notifications, history, InstallIconResolver(context), scope,
    )
    private val updatesManager = UpdatesManager(
        context, DbAppChecker(db, UpdateChecker(CompatibilityChecker(context))), settings, repoManager, installedApps,
        notifications, UpdateInstaller(context, db, repoManager, installManager, scope), scope,
    )
    private val watchCatalog = WatchCatalog(context, db, scope)
    private val server = LocalRepoServer()
    private val compose = createComposeRule()

    // The rows' badges look their sources up in the app's graph, which the test builds.
    @get:Rule val rules: RuleChain = org.evvero.withComponentActivity(RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            (context as DiscoverTestApp).component = object : GeneratedComponent, AppBadgesEntryPoint, WatchCatalogEntryPoint {
                override fun appUpdates() = AppUpdates(updatesManager, scope)
                override fun newApps() = NewApps(db, scope)
                override fun watchCatalog() = this@AppListsTest.watchCatalog
            }
        }
    }).around(compose))

    @After fun stop() {
        scope.cancel()
        server.close()
    }

    /** Publishes apps named after their package's last part (org.example.maps_1 is "maps") and adds the repository. */
    private fun addRepo(vararg apks: String): Long = runBlocking {
        server.publish(1000, *apks)
        repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
        repoManager.addFetchedRepository()!!
    }

    @Test fun aCategoryFilterNarrowsTheList() {
        val repoId = addRepo("org.example.maps_1", "org.example.chess_1")
        val chess = db.getAppDao().getApp(repoId, "org.example.chess")!!.metadata
        db.getAppDao().insert(chess.copy(categories = listOf("Games")))
        val vm = AppListViewModel(context, AppListType.All("All"), SavedStateHandle(), db, repoManager, settings,
            OnboardingManager(context, LegacyOnboardingManager()), installedApps, watchCatalog)
        compose.setContent {
            vm.model.collectAsState().value?.let { model ->
                AppList("All", object : AppListInfo {
                    override val model = model
                    override val actions = vm
                }, null, {}, {})
            }
        }
        val (maps, chessName) = listOf("org.example.maps", "org.example.chess").map { db.getAppDao().getApp(repoId, it)!!.name!! }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(maps).fetchSemanticsNodes().isNotEmpty() }

        val filters = compose.onNodeWithContentDescription(context.getString(R.string.sort_title))
        filters.performClick()
        compose.onNodeWithText(context.getString(R.string.main_menu__categories)).performClick()
        compose.onNodeWithText("Games").performClick()
        filters.performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(maps).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(chessName).assertExists()
    }

    @Test fun aSearchFindsAnAppByNameAndIsRemembered() {
        val repoId = addRepo("org.example.maps_1", "org.example.chess_1")
        val (maps, chess) = listOf("org.example.maps", "org.example.chess").map { db.getAppDao().getApp(repoId, it)!!.name!! }
        val vm = SearchViewModel(context,
            SearchManager(db, repoManager, settings, installedApps, SearchHistoryManager(context), Dispatchers.IO), settings)
        compose.setContent {
            val results = vm.searchResults.collectAsState().value
            val saved = vm.savedSearches.collectAsState().value
            GlobalSearch(object : SearchInfo {
                override val searchResults = results
                override val savedSearches = saved
                override val categories = null
                override val showKeyboard = false
                override val autoShowKeyboard = false
                override fun onKeyboardShown() {}
                override val actions = vm
            }, onNav = {}, onBack = {})
        }
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput(maps)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(maps).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText(chess).assertDoesNotExist()

        field.performTextClearance()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText(context.getString(R.string.search_history)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText(maps).assertExists()
    }

    @Test fun anInstallAppearsInTheHistory() {
        settings.useInstallHistory = true
        val repoId = addRepo("org.example.maps_1")
        val app = db.getAppDao().getApp(repoId, "org.example.maps")!!
        val installing = scope.async {
            installManager.install(app.packageName, app.metadata, db.versionDao.getVersionsByWeight(app.packageName).single(),
                null, repoManager.getRepository(repoId), null, false)
        }
        val (id, receiver) = eventually { committedSession(context) }
        receiver.sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        eventually { installing.isCompleted.takeIf { it } }

        val vm = HistoryViewModel(context, db, repoManager, history, settings, scope)
        compose.setContent {
            History(vm.items.collectAsState().value, vm.useInstallHistory.collectAsState().value, vm::setUseInstallHistory,
                vm::deleteAll, null)
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(app.name!!).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(context.getString(R.string.myzel_tag_installed)).assertExists()
    }
}
