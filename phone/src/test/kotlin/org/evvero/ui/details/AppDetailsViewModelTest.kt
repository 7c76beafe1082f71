/*
 * Tests AppDetailsViewModel directly, without a screen, by reading its appDetails state. The view
 * model is built from the shared app graph, a local repository server and a SupervisorJob scope on
 * the IO dispatcher. addRepo publishes two versions of one package, stores the server in the
 * database and runs a repository update, so each test calls it before building the view model.
 * awaitItem keeps a collector running on the main dispatcher while eventually polls the current
 * value. stop closes the server and cancels the scope after each test.
 */
package org.evvero.ui.details

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.evvero.CompatibilityChecker
import org.evvero.UpdateChecker
import org.evvero.appGraph
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.evvero.install.eventually
import org.evvero.repo.RepoPreLoader
import org.evvero.settings.OnboardingManager
import org.evvero.ui.settings.LegacyOnboardingManager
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
    /**
     * SupervisorJob keeps one failing child from cancelling the view model's other work in this
     * scope, and stop cancels the whole scope after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val graph = appGraph()
    private val db = graph.db()
    private val server = LocalRepoServer()

    @After fun stop() {
        server.close()
        scope.cancel()
    }

    private fun viewModel(packageName: String) = AppDetailsViewModel(
        context, packageName, scope, Dispatchers.IO, db, graph.repoManager(), RepoPreLoader(context),
        UpdateChecker(CompatibilityChecker(context)), graph.updatesManager(), graph.networkMonitor(), graph.settingsManager(),
        OnboardingManager(context, LegacyOnboardingManager()), graph.appInstallManager(), graph.installedAppsCache(),
    )

    private fun addRepo() {
        server.publish(1000, "org.example.a_1", "org.example.a_2")
        db.getRepositoryDao().insert(InitialRepository("Local", server.address, emptyList(), "", "", 1, true))
        // runBlocking waits for the update to finish, so the index is in the database before any
        // view model reads it.
        runBlocking { graph.repoUpdateManager().updateRepos() }
    }

    private fun <T : Any> AppDetailsViewModel.awaitItem(block: (AppDetailsItem?) -> T?): T {
        // The collector keeps appDetails collected while eventually polls its value until block
        // returns non-null. The collector is then cancelled, so every call leaves no collection
        // running.
        val collecting = CoroutineScope(Dispatchers.Main).launch { appDetails.collect {} }
        return eventually { block(appDetails.value) }.also { collecting.cancel() }
    }

    @Test
    fun anAppShowsItsVersionsAndOffersTheSuggestedOneForInstallThenAsAnUpdateUntilItIsIgnored() {
        addRepo()
        val viewModel = viewModel("org.example.a")
        val item = viewModel.awaitItem { it as? LoadedAppDetailsItem }
        assertEquals("org.example.a", item.name)
        // Versions come newest first: publishing a_1 and a_2 yields version codes 2 and then 1,
        // and 2 is the suggested one.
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
        // The takeIf skips items emitted before the broadcast is handled and waits until installed
        // version 1 shows. With version 2 suggested, the button turns to UPDATE.
        val installed = viewModel.awaitItem { (it as? LoadedAppDetailsItem)?.takeIf { i -> i.installedVersionCode == 1L } }
        assertEquals(MainButtonState.UPDATE, installed.mainButtonState)
        assertEquals(listOf(true, false), installed.versions!!.map { it.isSuggested })

        // ignoreThisUpdate is nullable, and the !! requires it to be offered once an update
        // exists. The next awaited item must carry ignoresCurrentUpdate and no main button.
        installed.actions.ignoreThisUpdate!!()
        val ignored = viewModel.awaitItem { (it as? LoadedAppDetailsItem)?.takeIf { i -> i.ignoresCurrentUpdate } }
        assertEquals(MainButtonState.NONE, ignored.mainButtonState)
    }

    @Test
    fun aPackageThatNoRepositoryHasIsNotFound() {
        addRepo()
        // There is no assertion after this call: the test passes only when awaitItem sees a
        // NotFoundAppDetailsItem for a package that was never published.
        viewModel("org.example.unknown").awaitItem { it as? NotFoundAppDetailsItem }
    }
}
