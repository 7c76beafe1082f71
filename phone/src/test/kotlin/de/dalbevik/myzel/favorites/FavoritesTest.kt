package de.dalbevik.myzel.favorites

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.evvero.database.FDroidDatabase
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.index.LocalRepoServer
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.install.eventually
import org.evvero.settings.SettingsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FavoritesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val db = FDroidDatabase(context)
    private val repoManager = RepoManager(context, db, DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor()), http) { true }
    private val server = LocalRepoServer()

    @After fun stop() {
        scope.cancel()
        server.close()
    }

    @Test fun aToggledFavouriteIsListedAfterARestartAndAMissingOneCounted() {
        server.publish(1000, "org.example.a_1", "org.example.b_1")
        runBlocking {
            repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            repoManager.addFetchedRepository()
        }
        // as the details page's favourite button does
        FavoritesManager(context).apply {
            toggle("org.example.a")
            toggle("org.example.b")
            toggle("org.example.b")
            toggle("org.example.gone")
        }

        val model = FavoritesViewModel(db, repoManager, settings, InstalledAppsCache(context, scope), FavoritesManager(context)).model
        scope.launch { model.collect {} }
        val shown = eventually { model.value }
        assertEquals(listOf("org.example.a"), shown.apps.map { it.packageName })
        assertEquals(1, shown.unavailable)
    }
}
