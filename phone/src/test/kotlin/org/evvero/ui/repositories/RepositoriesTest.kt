/*
 * Tests the repositories' add and details screens against a repository on a local repository
 * server, using the app's own object graph. Some tests add the repository straight through the
 * repository manager first. Each test then composes one screen that shows AddRepo until a
 * repository id is known, and shows RepoDetails after that. Both view models launch their work on
 * one shared IO scope. Each test publishes its APKs before the repository is fetched, and the
 * server stops after every test.
 */
package org.evvero.ui.repositories

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import de.dalbevik.myzel.ui.MyzelTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.evvero.download.DnsCache
import org.evvero.index.LocalRepoServer
import org.evvero.settings.OnboardingManager
import org.evvero.ui.settings.LegacyOnboardingManager
import org.evvero.ui.repositories.add.AddRepo
import org.evvero.ui.repositories.add.AddRepoViewModel
import org.evvero.ui.repositories.details.RepoDetails
import org.evvero.ui.repositories.details.RepoDetailsInfo
import org.evvero.ui.repositories.details.RepoDetailsModel
import org.evvero.ui.repositories.details.RepoDetailsViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity
import org.evvero.GraphTestApp
import org.evvero.appGraph

/**
 * GraphTestApp builds the graph without App's start, so no workers run beside these screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class RepositoriesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)
    /**
     * SupervisorJob keeps one failed child from cancelling the others. The same scope serves the
     * add and the details view model.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * appGraph() gets the component from the test application. The managers and database below are
     * that graph's instances, so the screens and the test's checks read the same data.
     */
    private val graph = appGraph()
    private val settings = graph.settingsManager()
    private val db = graph.db()
    private val repoManager = graph.repoManager()
    private val updatesManager = graph.updatesManager()
    /**
     * Created for each test on a free port. It serves an index only after a test calls publish.
     */
    private val server = LocalRepoServer()

    @After fun stop() = server.close()

    /**
     * Adds the repository the way the add screen would, but without the UI, and returns its id.
     * The !! fails the test if the add yields no id. abortAddingRepository is called only once the
     * id is taken.
     */
    private fun addServersRepository(): Long = runBlocking {
        repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
        repoManager.addFetchedRepository()!!.also { repoManager.abortAddingRepository() }
    }

    /** The add screen as the repositories' entry shows it; once added (or for [shownRepoId]), the repository's details. */
    private fun showAddRepoThenDetails(shownRepoId: Long? = null) {
        // Built outside setContent, so recomposition keeps the same view model for the whole test.
        val addVm = AddRepoViewModel(app, graph.networkMonitor(), settings, repoManager, updatesManager, scope)
        compose.setContent {
            // Null shows AddRepo. Setting an id from either callback swaps in the details of that
            // repository, and remember keeps that choice across recompositions.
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
                    // Keyed on repoId, so a new id gets a new details view model while
                    // recomposition with the same id does not.
                    val vm = remember(repoId) {
                        RepoDetailsViewModel(
                            app, repoId, graph.networkMonitor(), db, repoManager, updatesManager,
                            graph.repoUpdateManager(), settings, DnsCache(settings), OnboardingManager(app, LegacyOnboardingManager()), scope,
                        )
                    }
                    // The model stays null until the view model has loaded the repository. Nothing
                    // is drawn until then, which is why tests wait for nodes rather than assert at
                    // once.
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
        // The text field appears only once AddRepo is composed, so the wait precedes typing or
        // pasting.
        compose.waitUntil(20_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        if (paste) {
            // The paste path puts the address on the system clipboard, then taps the screen's
            // Paste button to read it back.
            app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(null, address))
            compose.onNodeWithContentDescription("Paste").performScrollTo().performClick()
        } else compose.onNode(hasSetTextAction()).performTextInput(address)
        // Scrolling first makes sure the button is on screen before the tap.
        compose.onNodeWithText("Add").performScrollTo().performClick()
        // Robolectric's default network is metered, so the metered dialog asks first
        compose.onNodeWithText("Download").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * The repository is already added, so the add flow offers "View repository" instead of adding
     * it twice. "Fingerprint" is text that only the details screen shows.
     */
    @Test fun aPastedAddressOfARepositoryAlreadyAddedOpensIt() {
        server.publish(1000, "org.example.a_1")
        addServersRepository()
        showAddRepoThenDetails()
        addByAddress(server.address, hasText("View repository") and hasClickAction(), paste = true)
        compose.onNode(hasText("View repository") and hasClickAction()).performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Fingerprint").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun anAddressWhoseFingerprintDoesNotMatchIsRefused() {
        server.publish(1000, "org.example.a_1")
        showAddRepoThenDetails()
        // The refusal shows as text on the add screen, and the empty repository list confirms that
        // nothing was stored.
        addByAddress("${server.address}?fingerprint=${"0".repeat(64)}", hasText("The fingerprint is not valid."))
        assertTrue(repoManager.repositories.isEmpty())
    }

    /**
     * The QR dialog is closed before Delete is tapped. The second Delete is matched by text plus
     * click action, which picks the dialog's button rather than the icon that carries "Delete"
     * only as its description. Deletion finishes asynchronously, so the test waits until the
     * manager no longer finds the id.
     */
    @Test fun aRepositoryIsSharedAsQrCodeAndDeletedAfterConfirmation() {
        server.publish(1000, "org.example.a_1")
        val repoId = addServersRepository()
        showAddRepoThenDetails(repoId)
        // The Delete icon shows only once the details model has loaded.
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Share repository").performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("QR code").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Close").performClick()

        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete repository?").assertExists()
        compose.onNode(hasText("Delete") and hasClickAction()).performClick()
        compose.waitUntil(20_000) { repoManager.getRepository(repoId) == null }
    }
}
