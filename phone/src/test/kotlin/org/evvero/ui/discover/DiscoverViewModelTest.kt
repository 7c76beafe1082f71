/*
 * Tests DiscoverViewModel with a compose rule for the rendering, using the GraphTestApp
 * application and the shared graph. The first test renders Discover from the model's flow. It
 * checks that the recently updated section groups apps by day and that its Show all passes a
 * RecentApps value to the callback. The second test lets the model write its snapshot file, then
 * builds a fresh DiscoverSnapshot as the next start would. That snapshot must read the apps back
 * and drop them once their repository is disabled. Each test publishes, inserts a repository and
 * updates before creating the model.
 */
package org.evvero.ui.discover

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.evvero.install.eventually
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import de.dalbevik.myzel.ui.apps.dayTitle
import de.dalbevik.myzel.ui.apps.daysSince
import androidx.compose.ui.test.performClick
import de.dalbevik.myzel.ui.discover.DiscoverSnapshot
import java.io.File
import org.evvero.R
import org.evvero.GraphTestApp
import org.evvero.appGraph
import org.evvero.withComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.annotation.Config
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class DiscoverViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val graph = appGraph()
    private val db = graph.db()
    private val server = LocalRepoServer()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    private fun viewModel() = DiscoverViewModel(
        context, SavedStateHandle(), db, graph.networkMonitor(), graph.settingsManager(), graph.repoManager(),
        graph.repoUpdateManager(), graph.installedAppsCache(), graph.newApps(), graph.discoverSnapshot(), graph.watchCatalog(),
    )

    @After fun stop() {
        server.close()
        scope.cancel()
    }

    @Test
    fun theRecentlyUpdatedExpanderGroupsTheAppsByDayAndOpensRecentApps() {
        server.publish(1000, "org.example.a_1", "org.example.b_5")
        db.getRepositoryDao().insert(InitialRepository("Local", server.address, emptyList(), "", "", 1, true))
        // runBlocking finishes the update first, so the view model starts with the repository's
        // apps already in the database.
        runBlocking { graph.repoUpdateManager().updateRepos() }
        val viewModel = viewModel()
        var opened: Any? = null
        // Only the fourth callback is captured, into opened; the other callbacks do nothing.
        compose.setContent { Discover(viewModel.discoverModel.collectAsState().value, {}, {}, { opened = it }) }
        // The model can be emitted before its recent apps are loaded, so polling goes on until
        // recentlyUpdatedAppsLoaded is set. Those apps give the expected headers below.
        val apps = eventually { (viewModel.discoverModel.value as? LoadedDiscoverModel)?.takeIf { it.recentlyUpdatedAppsLoaded } }.recentlyUpdatedApps
        val title = context.getString(R.string.myzel_recent_title)
        compose.waitUntil(20_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText(title).performScrollTo().performClick()
        // One header is expected per day. Apps are grouped by daysSince, and each header is the
        // first app's dayTitle, a middle dot and the group size. For example, two apps updated on
        // the same day give "title · 2".
        apps.groupBy { it.lastUpdated.daysSince() }.values.forEach {
            compose.onNodeWithText("${it.first().lastUpdated.dayTitle()} · ${it.size}").assertExists()
        }
        // The plural is chosen by the app count and is also filled in with that count.
        val showAll = context.resources.getQuantityString(R.plurals.myzel_recent_show_all, apps.size, apps.size)
        compose.onNodeWithText(showAll).performScrollTo().performClick()
        assertTrue(opened is de.dalbevik.myzel.recent.RecentApps)
    }

    @Test
    fun theListsSeenLastAreReadBackAtTheNextStartWithoutTheAppsOfADisabledRepository() {
        server.publish(1000, "org.example.a_1")
        val repoId = db.getRepositoryDao().insert(InitialRepository("Local", server.address, emptyList(), "", "", 1, true))
        runBlocking { graph.repoUpdateManager().updateRepos() }
        val viewModel = viewModel()
        // Collecting the model in the composition keeps its flow running, and the test then waits
        // until the snapshot file exists.
        compose.setContent { viewModel.discoverModel.collectAsState().value }
        val file = File(context.filesDir, "myzel/discover.json")
        eventually { file.takeIf { it.exists() } }

        // the next start's snapshot reads the file
        fun lastSeen() = DiscoverSnapshot(context, scope, graph.settingsManager(), graph.repoManager(), graph.installedAppsCache()).items
        assertEquals(listOf("org.example.a"), eventually { lastSeen().value }.recentlyUpdatedApps.map { it.packageName })
        // The file was written while the repository was enabled, yet after disabling it a snapshot
        // read must leave out the repository's apps.
        graph.repoManager().setRepositoryEnabled(repoId, false)
        // the repositories' state follows the database on its own
        eventually { graph.repoManager().repositoriesState.value?.takeIf { repos -> repos.none { it.enabled } } }
        assertEquals(emptyList<Any>(), eventually { lastSeen().value }.recentlyUpdatedApps)
    }
}
