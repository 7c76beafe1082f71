package org.evvero.ui.repositories

import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.install.PrivilegedInstaller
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

/** Hands the list's refresh button the repository update manager, as the app's component does. */
class RepositoriesTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var repoUpdateManager: RepoUpdateManager

    override fun generatedComponent(): Any = object : GeneratedComponent, RepoUpdateEntryPoint {
        override fun repoUpdateManager() = repoUpdateManager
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
    }

    @After fun stop() = server.close()

    @Test fun anAddedRepositoryIsListedAndDisablingItAsksFirst() {
        server.publish(1000, "org.example.a_1")
        val repoId = runBlocking {
            repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            repoManager.addFetchedRepository()!!
        }
        val vm = RepositoriesViewModel(
            app, NetworkMonitor(app, settings, scope), repoManager, updatesManager, settings,
            OnboardingManager(app, LegacyOnboardingManager()), scope,
        )
        compose.setContent {
            val model = vm.model.collectAsState().value
            val info = object : RepositoryInfo {
                override val model = model
                override val currentRepositoryId: Long? = null
                override fun onOnboardingSeen() = vm.onOnboardingSeen()
                override fun onRepositorySelected(repositoryItem: RepositoryItem) {}
                override fun onRepositoryEnabled(repoId: Long, enabled: Boolean) = vm.onRepositoryEnabled(repoId, enabled)
                override fun onNotWarnWhenMetered() = vm.onNotWarnWhenMetered()
                override fun onAddRepo() {}
                override fun onRepositoryMoved(fromRepoId: Long, toRepoId: Long) = vm.onRepositoriesMoved(fromRepoId, toRepoId)
                override fun onRepositoriesFinishedMoving(fromRepoId: Long, toRepoId: Long) =
                    vm.onRepositoriesFinishedMoving(fromRepoId, toRepoId)
            }
            MyzelTheme { Repositories(info, isBigScreen = false) {} }
        }
        compose.waitUntil(5_000) { vm.model.value.repositories?.isNotEmpty() == true }
        compose.onNodeWithText(server.address).assertExists()

        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Disable repository?").assertExists()
        assertTrue(repoManager.getRepository(repoId)!!.enabled)
        compose.onNodeWithText("Disable").performClick()
        compose.waitUntil(5_000) { repoManager.getRepository(repoId)?.enabled == false }
        assertFalse(repoManager.getRepository(repoId)!!.enabled)
    }
}
