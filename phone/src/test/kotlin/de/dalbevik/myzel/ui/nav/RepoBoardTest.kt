package de.dalbevik.myzel.ui.nav

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.ui.MyzelTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.UpdateChecker
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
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
import de.dalbevik.myzel.install.PrivilegedInstaller
import org.evvero.install.SessionInstallManager
import org.evvero.repo.RepoUpdateManager
import org.evvero.settings.SettingsManager
import org.evvero.database.DbAppChecker
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

/** Hands out the repository managers as the app's component does. */
class BoardTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var repoManager: RepoManager
    lateinit var repoUpdateManager: RepoUpdateManager

    override fun generatedComponent(): Any = object : GeneratedComponent, RepoIssuesEntryPoint {
        override fun repoManager() = repoManager
        override fun repoUpdateManager() = repoUpdateManager
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BoardTestApp::class)
class RepoBoardTest {
    private val app = RuntimeEnvironment.getApplication() as BoardTestApp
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
        app.repoManager = repoManager
        app.repoUpdateManager = RepoUpdateManager(app, db, repoManager, updatesManager, settings, downloaderFactory, notifications)
    }

    @After fun stop() = server.close()

    @Test fun anUpdateShowsEachRepositorysOutcomeUntilTheBoardIsTapped() {
        server.publish(1000, "org.example.a_1")
        runBlocking {
            repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            repoManager.addFetchedRepository()
        }
        server.publish(2000, "org.example.b_1")
        db.getRepositoryDao().insert(InitialRepository("Gone", LocalRepoServer.deadAddress(), emptyList(), "", "ab", 1, true))
        // on top of the page, where it stays while the page doesn't scroll
        compose.setContent { MyzelTheme { Column(Modifier.fillMaxSize()) { RepoBoardSwitch { Text("Apps") } } } }
        // the theme shows its content once its settings are read
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Apps").fetchSemanticsNodes().isNotEmpty() }

        runBlocking { app.repoUpdateManager.updateRepos() }
        // the board takes the run's outcome from another thread
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Gone could not be updated", ignoreCase = true).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Local: 2 apps changed", useUnmergedTree = true).assertExists()
        compose.onNodeWithContentDescription("Gone: Failed", useUnmergedTree = true).assertExists()

        // the result stands a moment before a tap takes it away
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("Gone could not be updated", ignoreCase = true).performClick()
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("Apps").assertExists()
    }
}
