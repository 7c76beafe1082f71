package org.evvero.ui.apps

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.install.PrivilegedInstaller
import de.dalbevik.myzel.ui.apps.MyAppsList
import de.dalbevik.myzel.watch.LinkWatchBridge
import de.dalbevik.myzel.watch.PhoneParts
import de.dalbevik.myzel.watch.WatchAppList
import de.dalbevik.myzel.watch.WatchAppListEntryPoint
import de.dalbevik.myzel.watch.WatchCatalog
import de.dalbevik.myzel.watch.WatchInstaller
import de.dalbevik.myzel.watch.WatchStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.UpdateChecker
import org.evvero.database.DbAppChecker
import org.evvero.download.NetworkMonitor
import org.evvero.history.HistoryManager
import org.evvero.index.LocalRepoServer
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallBroadcastReceiverFactory
import org.evvero.install.InstallIconResolver
import org.evvero.install.InstalledAppsCache
import org.evvero.install.SessionInstallManager
import org.evvero.install.eventually
import org.evvero.settings.OnboardingManager
import org.evvero.ui.settings.LegacyOnboardingManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

/** Hands My apps' watch section its parts; no watch is paired. */
class MyAppsTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var watch: WatchAppListEntryPoint
    override fun generatedComponent(): Any = object : WatchAppListEntryPoint by watch, GeneratedComponent {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = MyAppsTestApp::class)
class MyAppsTest {
    private val context = RuntimeEnvironment.getApplication() as MyAppsTestApp
    private val compose = createComposeRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val phone = PhoneParts(context)
    private val notifications = NotificationManager(context)
    private val installManager = AppInstallManager(
        context, phone.downloaderFactory,
        de.dalbevik.myzel.install.SessionInstallManager(
            SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(context), phone.settings, scope,
        ),
        notifications, HistoryManager(context, phone.settings), InstallIconResolver(context), scope,
    )
    private val installedApps = InstalledAppsCache(context, scope)
    private val updatesManager = UpdatesManager(
        context, DbAppChecker(phone.db, UpdateChecker(CompatibilityChecker(context))), phone.settings, phone.repoManager, installedApps,
        notifications, UpdateInstaller(context, phone.db, phone.repoManager, installManager, scope), scope,
    )
    private val server = LocalRepoServer()

    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    init {
        val store = WatchStore(context)
        val catalog = WatchCatalog(context, phone.db, scope)
        val installer = WatchInstaller(context, LinkWatchBridge(context, store, phone.wearSource()), store, catalog,
            phone.repoManager, phone.downloaderFactory, scope)
        val list = WatchAppList(phone.db, phone.repoManager, phone.settings, catalog, installer, scope)
        context.watch = object : WatchAppListEntryPoint {
            override fun watchAppList() = list
            override fun watchInstaller() = installer
            override fun watchStore() = store
        }
    }

    @After fun stop() {
        scope.cancel()
        server.close()
    }

    @Test fun anInstalledAppWithAnUpdateShowsUnderUpdatesAndUpdateAllStartsIt() {
        phone.addRepository(server, "${PKG}_1", "${PKG}_2")
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PKG
            longVersionCode = 1
            versionName = "1"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(byteArrayOf(1)))
            applicationInfo = ApplicationInfo().apply { packageName = PKG }
        })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:$PKG")))
        eventually { runBlocking { updatesManager.loadUpdates().join() }; updatesManager.updates.value?.singleOrNull() }
        val viewModel = MyAppsViewModel(
            context, scope, SavedStateHandle(), phone.db, phone.settings, installedApps,
            OnboardingManager(context, LegacyOnboardingManager()), installManager,
            NetworkMonitor(context, phone.settings, scope), updatesManager, phone.repoManager,
        )
        compose.setContent {
            val model = viewModel.model.collectAsStateWithLifecycle().value ?: return@setContent
            MyAppsList(
                info = object : MyAppsInfo {
                    override val model: MyAppsModel = model
                    override val actions = viewModel
                },
                selectedPackageName = null,
                lazyListState = rememberLazyListState(),
                onAppClick = {},
                contentPadding = PaddingValues(),
            )
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Update all").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("1 → 2").assertExists()
        compose.onNodeWithText("Update all").performClick()
        // on a metered connection the dialog asks first
        compose.onAllNodesWithText("Download").fetchSemanticsNodes().firstOrNull()?.let {
            compose.onNodeWithText("Download").performClick()
        }
        eventually { installManager.appInstallStates.value[PKG] }
    }

    private companion object {
        const val PKG = "org.example.a"
    }
}
