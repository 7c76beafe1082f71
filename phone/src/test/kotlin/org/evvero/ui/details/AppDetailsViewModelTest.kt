package org.evvero.ui.details

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.install.PrivilegedInstaller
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
import org.evvero.repo.RepoPreLoader
import org.evvero.repo.RepoUpdateManager
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.ui.settings.LegacyOnboardingManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDetailsViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(context)
    private val updateChecker = UpdateChecker(CompatibilityChecker(context))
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
        context, DbAppChecker(db, updateChecker), settings, repoManager, installedApps,
        notifications, UpdateInstaller(context, db, repoManager, appInstallManager, scope), scope,
    )
    private val server = LocalRepoServer()

    @After fun stop() {
        server.close()
        scope.cancel()
    }

    private fun viewModel(packageName: String) = AppDetailsViewModel(
        context, packageName, scope, Dispatchers.IO, db, repoManager, RepoPreLoader(context), updateChecker,
        updatesManager, NetworkMonitor(context, settings, scope), settings,
        OnboardingManager(context, LegacyOnboardingManager()), appInstallManager, installedApps,
    )

    private fun addRepo() {
        server.publish(1000, "org.example.a_1", "org.example.a_2")
        db.getRepositoryDao().insert(InitialRepository("Local", server.address, emptyList(), "", "", 1, true))
        runBlocking {
            RepoUpdateManager(context, db, repoManager, updatesManager, settings, downloaderFactory, notifications).updateRepos()
        }
    }

    private fun <T : Any> AppDetailsViewModel.awaitItem(block: (AppDetailsItem?) -> T?): T {
        val collecting = CoroutineScope(Dispatchers.Main).launch { appDetails.collect {} }
        return eventually { block(appDetails.value) }.also { collecting.cancel() }
    }

    @Test
    fun anAppShowsItsVersionsAndOffersTheSuggestedOneForInstallThenAsAnUpdateUntilItIsIgnored() {
        addRepo()
        val viewModel = viewModel("org.example.a")
        val item = viewModel.awaitItem { it as? LoadedAppDetailsItem }
        assertEquals("org.example.a", item.name)
        assertEquals(listOf(2L, 1L), item.versions!!.map { it.version.versionCode })
        assertEquals(2L, item.suggestedVersion!!.versionCode)
        assertEquals(MainButtonState.INSTALL, item.mainButtonState)
        assertNull(item.installedVersionCode)

        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.a"
            longVersionCode = 1
            versionName = "1"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.a" }
        })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:org.example.a")))
        val installed = viewModel.awaitItem { (it as? LoadedAppDetailsItem)?.takeIf { i -> i.installedVersionCode == 1L } }
        assertEquals(MainButtonState.UPDATE, installed.mainButtonState)
        assertEquals(listOf(true, false), installed.versions!!.map { it.isSuggested })

        installed.actions.ignoreThisUpdate!!()
        val ignored = viewModel.awaitItem { (it as? LoadedAppDetailsItem)?.takeIf { i -> i.ignoresCurrentUpdate } }
        assertEquals(MainButtonState.NONE, ignored.mainButtonState)
    }

    @Test
    fun aPackageThatNoRepositoryHasIsNotFound() {
        addRepo()
        viewModel("org.example.unknown").awaitItem { it as? NotFoundAppDetailsItem }
    }
}
