package org.evvero.ui.repositories

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.install.PrivilegedInstaller
import de.dalbevik.myzel.ui.apps.AppBadgesEntryPoint
import de.dalbevik.myzel.ui.apps.AppUpdates
import de.dalbevik.myzel.ui.apps.NewApps
import de.dalbevik.myzel.watch.WatchCatalog
import de.dalbevik.myzel.watch.WatchCatalogEntryPoint
import de.dalbevik.myzel.ui.discover.RepoUpdateEntryPoint
import de.dalbevik.myzel.ui.MyzelTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
import org.evvero.download.NetworkMonitor
import org.evvero.history.HistoryManager
import org.evvero.index.LocalRepoServer
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallBroadcastReceiverFactory
import org.evvero.install.InstallIconResolver
import org.evvero.install.InstalledAppsCache
import org.evvero.install.SessionInstallManager
import org.evvero.repo.RepoUpdateManager
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.ui.settings.LegacyOnboardingManager
import org.evvero.updates.UpdateInstaller
import org.evvero.ui.repositories.add.AddRepo
import org.evvero.ui.repositories.add.AddRepoViewModel
import org.evvero.ui.repositories.details.RepoDetails
import org.evvero.ui.repositories.details.RepoDetailsInfo
import org.evvero.ui.repositories.details.RepoDetailsModel
import org.evvero.ui.repositories.details.RepoDetailsViewModel
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

/** Hands the screens the repository update manager and the apps' badges, as the app's component does. */
class RepositoriesTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var repoUpdateManager: RepoUpdateManager
    lateinit var appUpdates: AppUpdates
    lateinit var newApps: NewApps
    lateinit var watchCatalog: WatchCatalog

    override fun generatedComponent(): Any = object : GeneratedComponent, RepoUpdateEntryPoint, AppBadgesEntryPoint,
        WatchCatalogEntryPoint {
        override fun repoUpdateManager() = repoUpdateManager
        override fun appUpdates() = appUpdates
        override fun newApps() = newApps
        override fun watchCatalog() = watchCatalog
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = RepositoriesTestApp::class)
class RepositoriesTest {
    private val app = RuntimeEnvironment.getApplication() as RepositoriesTestApp
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsManager(app)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(app, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(app)
    private val repoManager = RepoManager(app, db, downloaderFactory, http) { true }
    private val notifications = NotificationManager(app)
    private val installManager = AppInstallManager(
        app, downloaderFactory,
        de.dalbevik.myzel.install.SessionInstallManager(
            SessionInstallManager(app, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(app), settings, scope,
        ),
        notifications, HistoryManager(app, settings), InstallIconResolver(app), scope,
    )
    private val updatesManager = UpdatesManager(
        app, DbAppChecker(db, UpdateChecker(CompatibilityChecker(app))), settings, repoManager, InstalledAppsCache(app, scope),
        notifications, UpdateInstaller(app, db, repoManager, installManager, scope), scope,
    )
    private val server = LocalRepoServer()

    init {
        app.repoUpdateManager = RepoUpdateManager(app, db, repoManager, updatesManager, settings, downloaderFactory, notifications)
        app.appUpdates = AppUpdates(updatesManager, scope)
        app.newApps = NewApps(db, scope)
        app.watchCatalog = WatchCatalog(app, db, scope)
    }

    @After fun stop() = server.close()

    private fun addServersRepository(): Long = runBlocking {
        repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
        repoManager.addFetchedRepository()!!.also { repoManager.abortAddingRepository() }
    }

    /** The add screen as the repositories' entry shows it; once added (or for [shownRepoId]), the repository's details. */
    private fun showAddRepoThenDetails(shownRepoId: Long? = null) {
        val addVm = AddRepoViewModel(app, NetworkMonitor(app, settings, scope), settings, repoManager, updatesManager, scope)
        compose.setContent {
            var addedRepoId: Long? by remember { mutableStateOf(shownRepoId) }
            MyzelTheme {
                val repoId = addedRepoId
                if (repoId == null) AddRepo(
                    state = addVm.state.collectAsState().value,
                    networkState = addVm.networkState,
                    proxyConfig = addVm.proxyConfig,
                    onFetchRepo = addVm::onFetchRepo,
                    onNotWarnWhenMetered = addVm::onNotWarnWhenMetered,
                    addFetchedRepo = addVm::addFetchedRepository,
                    onOpenRepository = { addedRepoId = it },
                    onAddedRepository = { _, id -> addedRepoId = id },
                    onBack = {},
                ) else {
                    val vm = remember(repoId) {
                        RepoDetailsViewModel(
                            app, repoId, NetworkMonitor(app, settings, scope), db, repoManager, updatesManager,
                            app.repoUpdateManager, settings, DnsCache(settings), OnboardingManager(app, LegacyOnboardingManager()), scope,
                        )
                    }
                    val model = vm.model.collectAsState().value
                    if (model != null) RepoDetails(object : RepoDetailsInfo {
                        override val model: RepoDetailsModel = model
                        override val actions = vm
                    }, onAppListClick = { _, _ -> }, onBack = {})
                }
            }
        }
    }

    /** Types [address] into the add screen (or pastes it) and adds it, waiting for [shown]. */
    private fun addByAddress(address: String, shown: SemanticsMatcher, paste: Boolean = false) {
        if (paste) {
            app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(null, address))
            compose.onNodeWithContentDescription("Paste").performScrollTo().performClick()
        } else compose.onNode(hasSetTextAction()).performTextInput(address)
        compose.onNodeWithText("Add").performScrollTo().performClick()
        // Robolectric's default network is metered, so the metered dialog asks first
        compose.onNodeWithText("Download").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun aPastedAddressOfARepositoryAlreadyAddedOpensIt() {
        server.publish(1000, "org.example.a_1")
        addServersRepository()
        showAddRepoThenDetails()
        addByAddress(server.address, hasText("View repository") and hasClickAction(), paste = true)
        compose.onNode(hasText("View repository") and hasClickAction()).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Fingerprint").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun anAddressWhoseFingerprintDoesNotMatchIsRefused() {
        server.publish(1000, "org.example.a_1")
        showAddRepoThenDetails()
        addByAddress("${server.address}?fingerprint=${"0".repeat(64)}", hasText("The fingerprint is not valid."))
        assertTrue(repoManager.repositories.isEmpty())
    }

    @Test fun aRepositoryIsSharedAsQrCodeAndDeletedAfterConfirmation() {
        server.publish(1000, "org.example.a_1")
        val repoId = addServersRepository()
        showAddRepoThenDetails(repoId)
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Share repository").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("QR code").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Close").performClick()

        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete repository?").assertExists()
        compose.onNode(hasText("Delete") and hasClickAction()).performClick()
        compose.waitUntil(5_000) { repoManager.getRepository(repoId) == null }
    }
}
