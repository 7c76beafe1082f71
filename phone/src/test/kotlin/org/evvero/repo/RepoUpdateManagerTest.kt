package org.evvero.repo

import android.app.Application
import android.content.pm.FeatureInfo
import de.dalbevik.myzel.repo.RepoOutcome
import de.dalbevik.myzel.repo.RepoUpdateStep
import kotlinx.coroutines.runBlocking
import de.dalbevik.myzel.install.PrivilegedInstaller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.UpdateChecker
import org.evvero.database.DbAppChecker
import org.evvero.history.HistoryManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallBroadcastReceiverFactory
import org.evvero.install.InstallIconResolver
import org.evvero.install.InstalledAppsCache
import org.evvero.install.SessionInstallManager
import org.evvero.updates.UpdateInstaller
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.index.LocalRepoServer
import org.evvero.index.RepoManager
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepoUpdateManagerTest {
    private val context = RuntimeEnvironment.getApplication().also {
        shadowOf(it.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.touchscreen" })
    }
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(context)
    private val repoManager = RepoManager(context, db, downloaderFactory, http) { true }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val notifications = NotificationManager(context)
    private val installs = AppInstallManager(context, downloaderFactory, de.dalbevik.myzel.install.SessionInstallManager(
        SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(context), settings, scope),
        notifications, HistoryManager(context, settings), InstallIconResolver(context), scope)
    private val updatesManager = UpdatesManager(context, DbAppChecker(db, UpdateChecker(CompatibilityChecker(context))), settings,
        repoManager, InstalledAppsCache(context, scope), notifications, UpdateInstaller(context, db, repoManager, installs, scope), scope)
    private val manager = RepoUpdateManager(context, db, repoManager, updatesManager, settings, downloaderFactory, notifications)
    private val server = LocalRepoServer()

    @After fun stop() {
        server.close()
        scope.cancel()
    }

    @Test fun anUpdatePicksUpAChangedIndexAndReportsEachRepo() = runBlocking {
        server.publish(1000, "org.example.a_1")
        repoManager.fetchRepositoryPreview(server.address, null)
        val local = repoManager.addFetchedRepository()!!
        val dao = db.getRepositoryDao()
        val broken = dao.insert(InitialRepository("Broken", LocalRepoServer.deadAddress(), description = "", certificate = "", version = 1, enabled = true))

        manager.updateRepos()
        val run = manager.updateRun.value!!
        assertEquals(listOf(local, broken), run.repoIds)
        assertEquals(RepoUpdateStep.Done(RepoOutcome.UNCHANGED, 0), run.step(local))
        assertEquals(RepoOutcome.FAILED, (run.step(broken) as RepoUpdateStep.Done).outcome)

        server.publish(2000, "org.example.b_1")
        manager.updateRepos()
        assertEquals(RepoUpdateStep.Done(RepoOutcome.CHANGED, 2), manager.updateRun.value!!.step(local))
        assertEquals("org.example.b", db.getAppDao().getApp(local, "org.example.b")?.packageName)
        assertEquals(false, manager.isUpdating.value)
    }
}
