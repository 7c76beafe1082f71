package de.dalbevik.myzel.ui.nav

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.dalbevik.myzel.ui.MyzelTheme
import kotlinx.coroutines.runBlocking
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity
import org.evvero.GraphTestApp
import org.evvero.appGraph

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class RepoBoardTest {
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)
    private val graph = appGraph()
    private val db = graph.db()
    private val repoManager = graph.repoManager()
    private val server = LocalRepoServer()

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

        runBlocking { graph.repoUpdateManager().updateRepos() }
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
