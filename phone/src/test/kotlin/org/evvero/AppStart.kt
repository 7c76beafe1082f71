package org.evvero

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint
import kotlinx.coroutines.runBlocking
import org.evvero.index.LocalRepoServer
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The phone app started as Android starts it (App, then MainActivity), beside a repository of the local
 * repository server that holds [apks] (<packageName>_<versionCode>).
 */
class AppStart(vararg apks: String = arrayOf("org.example.notes_1", "org.example.clock_2")) : TestRule {
    val server = LocalRepoServer().apply { publish(1000, *apks) }
    /** The v2 rule runs the composition's coroutines on the main thread: the first one resumed a collector
     *  on the worker thread that set a flow, and recomposed there beside the main thread's layout. */
    val screen: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>()

    /** The app's object graph. */
    val graph: AppPanelEntryPoint get() = EntryPointAccessors.fromApplication(screen.activity, AppPanelEntryPoint::class.java)

    override fun apply(base: Statement, description: Description): Statement = screen.apply(object : Statement() {
        override fun evaluate() = try { base.evaluate() } finally {
            server.close()
            freshWorkManager()
        }
    }, description)

    /** WorkManager keeps its instance and its network watch in static fields, which outlive this test's app
     *  in this JVM (the next test's app would hand its work to this one's); this app's work cancelled and the
     *  fields cleared, the next app's start builds its own instance, which watches its own network. */
    private fun freshWorkManager() {
        WorkManager.getInstance(ApplicationProvider.getApplicationContext()).cancelAllWork().result.get()
        val manager = Class.forName("androidx.work.impl.WorkManagerImpl")
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        val network = Class.forName("androidx.work.impl.constraints.SharedNetworkCallback")
        (network.getDeclaredField("requests").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        network.getDeclaredField("capabilitiesInitialized").apply { isAccessible = true }.setBoolean(null, false)
        listOf("cachedCapabilities", "isBlocked").forEach { network.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
    }

    /** Adds the server's repository as "Add repository" does; returns its id once Discover shows [shownApp]. */
    fun addRepository(shownApp: String = "org.example.notes"): Long {
        val repoId = runBlocking {
            graph.repoManager().fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            graph.repoManager().addFetchedRepository()!!
        }
        waitForText(shownApp)
        return repoId
    }

    /** Reports an unmetered Wi-Fi network to the callbacks, as Android does; Robolectric reports none, so
     *  work that needs the network (a repository update through the worker) waits for this. The daily works
     *  are cancelled first. */
    fun networkUp() {
        // the daily works, due at once on a first start, would put a second run on the board beside the one under test
        val work = WorkManager.getInstance(screen.activity)
        work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
            .filter { it.periodicityInfo != null }.forEach { work.cancelWorkById(it.id).result.get() }
        val connectivity = screen.activity.getSystemService(ConnectivityManager::class.java)!!
        val callbacks = shadowOf(connectivity).networkCallbacks
        screen.waitUntil(10_000) { callbacks.any { it.javaClass.name.startsWith("androidx.work") } }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
            NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
        ).forEach { shadowOf(capabilities).addCapability(it) }
        val network = connectivity.activeNetwork!!
        callbacks.forEach {
            it.onCapabilitiesChanged(network, capabilities)
            it.onBlockedStatusChanged(network, false)
        }
    }

    /** Taps away the repository update board, which stands in place of Discover's carousels once an update ran. */
    fun dismissBoard() {
        val board = SemanticsMatcher("the update board") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Dismiss" }
        screen.waitUntil(20_000) { screen.onAllNodes(board).fetchSemanticsNodes().isNotEmpty() }
        // a finished run stands a moment before a tap takes it away
        screen.mainClock.advanceTimeBy(1000)
        screen.onNode(board).performClick()
    }

    fun waitForText(text: String, substring: Boolean = false) = screen.waitUntil(20_000) {
        screen.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
