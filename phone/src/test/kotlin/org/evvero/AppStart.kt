package org.evvero

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint
import kotlinx.coroutines.runBlocking
import org.evvero.index.LocalRepoServer
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * The phone app started as Android starts it (App, then MainActivity), beside a repository of the local
 * repository server that holds [apks] (<packageName>_<versionCode>).
 */
class AppStart(vararg apks: String = arrayOf("org.example.notes_1", "org.example.clock_2")) : TestRule {
    val server = LocalRepoServer().apply { publish(1000, *apks) }
    val screen: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>()

    /** The app's object graph. */
    val graph: AppPanelEntryPoint get() = EntryPointAccessors.fromApplication(screen.activity, AppPanelEntryPoint::class.java)

    override fun apply(base: Statement, description: Description): Statement = screen.apply(object : Statement() {
        override fun evaluate() = try { base.evaluate() } finally { server.close() }
    }, description)

    /** Adds the server's repository as "Add repository" does; returns its id once Discover shows [shownApp]. */
    fun addRepository(shownApp: String = "org.example.notes"): Long {
        val repoId = runBlocking {
            graph.repoManager().fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            graph.repoManager().addFetchedRepository()!!
        }
        waitForText(shownApp)
        return repoId
    }

    fun waitForText(text: String, substring: Boolean = false) = screen.waitUntil(20_000) {
        screen.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
