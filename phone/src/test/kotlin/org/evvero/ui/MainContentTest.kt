/*
 * Renders MainContent with text-only screens for four navigation keys, then checks that the bottom
 * bar, horizontal swipes and the More menu move the navigator between them. NavShellTestApp is the
 * test application: its generated component implements RepoIssuesEntryPoint, builds a repository
 * manager lazily from real settings, downloader and a new database, and throws if anything asks it
 * for the repository update manager. The compose rule is chained with an activity setup, and the
 * test waits for the first screen before it taps anything.
 */
package org.evvero.ui

import android.app.Application
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.layout.calculatePaneScaffoldDirective
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.ui.nav.RepoIssuesEntryPoint
import org.evvero.database.FDroidDatabase
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.index.RepoManager
import org.evvero.settings.SettingsManager
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.NavigationState
import org.evvero.ui.navigation.Navigator
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.evvero.repo.RepoUpdateManager
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

/** Hands the bar the one singleton it looks up, the repository manager, until the app's graph is built. */
class NavShellTestApp : Application(), GeneratedComponentManager<Any> {
    /**
     * The lazy delegate builds the repository manager on first lookup only, and it reuses it for
     * every later call. The compatibility lambda accepts every version.
     */
    private val repoManager by lazy {
        val settings = SettingsManager(this)
        val dns = DnsWithCache(settings, DnsCache(settings))
        val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(this, settings, dns))
        RepoManager(this, FDroidDatabase(this), DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor()), http) { true }
    }

    /**
     * Each call returns a new component object, but all of them hand out the same lazily built
     * repository manager.
     */
    override fun generatedComponent(): Any = object : RepoIssuesEntryPoint, GeneratedComponent {
        override fun repoManager() = this@NavShellTestApp.repoManager
        // Any call fails with this message.
        override fun repoUpdateManager(): RepoUpdateManager = error("the shell runs no repository update")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = NavShellTestApp::class)
class MainContentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    @OptIn(ExperimentalMaterial3AdaptiveApi::class)
    @Test
    fun theBottomBarAndASwipeSwitchTabsAndTheMoreMenuOpensSettingsAndRepositories() {
        // The navigator starts from a fresh NavigationState, and its last key is passed to
        // MainContent as the current key.
        val navigator = Navigator(NavigationState())
        compose.setContent {
            // remember keeps the same navigation state across recompositions.
            val state = remember { navigator.state }
            // Each navigation key maps to a Text, so the assertions can tell which screen is shown
            // by its text.
            val entries = rememberDecoratedNavEntries(
                state.backStack,
                listOf(rememberSaveableStateHolderNavEntryDecorator()),
                entryProvider<NavKey> {
                    entry<NavigationKey.Discover> { Text("Discover screen") }
                    entry<NavigationKey.MyApps> { Text("My apps screen") }
                    entry<NavigationKey.Settings> { Text("Settings screen") }
                    entry<NavigationKey.Repos> { Text("Repositories screen") }
                },
            )
            // The model and flags give a compact layout with the bottom bar shown, onboarding off,
            // and no updates or app issues.
            MainContent(
                model = MainModel(dynamicColors = false, numUpdates = 0, hasAppIssues = false, showOnboarding = false),
                list = entries,
                directive = calculatePaneScaffoldDirective(currentWindowAdaptiveInfo()),
                isExpanded = false,
                showBottomBar = true,
                key = navigator.last!!,
                onOnboardingDone = {},
                onNavigate = navigator::navigate,
                onBack = { navigator.goBack() },
            )
        }
        // the theme shows its content once its settings are read
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Discover screen").fetchSemanticsNodes().isNotEmpty() }
        // Bottom bar items are found by their content descriptions.
        compose.onNodeWithContentDescription("My apps").performClick()
        compose.onNodeWithText("My apps screen").assertExists()
        compose.onNodeWithContentDescription("Discover").performClick()
        compose.onNodeWithText("Discover screen").assertExists()

        // A left swipe moves from Discover to My apps, and a right swipe moves back, so the tabs
        // sit in that order.
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.onNodeWithText("My apps screen").assertExists()
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText("Discover screen").assertExists()

        // The More menu is opened again before each entry, since each choice is a separate tap on
        // it.
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Settings screen").assertExists()
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Repositories").performClick()
        compose.onNodeWithText("Repositories screen").assertExists()
    }
}
