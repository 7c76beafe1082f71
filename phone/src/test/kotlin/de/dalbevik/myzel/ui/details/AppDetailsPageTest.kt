/*
 * Drives the app details page with a real AppDetailsViewModel built from the test app graph,
 * against a LocalRepoServer whose repository PhoneParts adds. Installs go through Robolectric's
 * PackageInstaller. tapInstall presses an install button and answers the preapproval session with
 * a success broadcast, and the tests then answer the committed session through its status
 * receiver, as the system would. The tests cover installing an older version from the versions
 * list, a download whose hash misses the index, an unanswered confirmation that is started once
 * and then dropped after repeated resumes, and the bottom bar's favourite and app-info actions.
 * The IO scope and the server are closed after each test.
 */
package de.dalbevik.myzel.ui.details

import androidx.activity.ComponentActivity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.dalbevik.myzel.watch.PhoneParts
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.evvero.CompatibilityChecker
import org.evvero.GraphTestApp
import org.evvero.appGraph
import org.evvero.UpdateChecker
import org.evvero.history.HistoryManager
import org.evvero.history.InstallEvent
import org.evvero.index.LocalRepoServer
import org.evvero.install.InstallState
import org.evvero.install.committedSession
import org.evvero.install.eventually
import org.evvero.repo.RepoPreLoader
import org.evvero.settings.OnboardingManager
import org.evvero.ui.details.AppDetailsViewModel
import org.evvero.ui.settings.LegacyOnboardingManager
import org.evvero.withComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class AppDetailsPageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * The view model's scope runs on IO; SupervisorJob keeps one failing child from cancelling the
     * others, and stop cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val graph = appGraph()
    /**
     * Install history is switched on so HistoryManager records the InstallEvent that the first
     * test reads.
     */
    private val settings = graph.settingsManager().apply { useInstallHistory = true }
    private val phone = PhoneParts(context)
    private val server = LocalRepoServer()

    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    @After fun stop() {
        scope.cancel()
        server.close()
    }

    private fun showDetails() {
        val viewModel = AppDetailsViewModel(
            context, PKG, scope, Dispatchers.IO, graph.db(), graph.repoManager(), RepoPreLoader(context),
            UpdateChecker(CompatibilityChecker(context)), graph.updatesManager(), graph.networkMonitor(), settings,
            OnboardingManager(context, LegacyOnboardingManager()), graph.appInstallManager(), graph.installedAppsCache(),
        )
        compose.setContent {
            // Actions are ignored, because the tests check the effects through the graph's
            // managers and the shadows instead.
            AppDetails(viewModel.appDetails.collectAsStateWithLifecycle().value, onAction = {}, onClick = null)
        }
    }

    @Test fun anOlderVersionFromTheVersionsListInstalls() {
        // The repository carries two files of PKG, versions 1 and 2.
        phone.addRepository(server, "${PKG}_1", "${PKG}_2")
        showDetails()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("2 files").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("2 files").performScrollTo().performClick()
        // the list shows version 2, then version 1; the page's own install button comes after it
        compose.waitUntil(20_000) { compose.onAllNodesWithText("1 (1)").fetchSemanticsNodes().isNotEmpty() }
        // Index 1 picks the second match in that order, which is version 1's install button.
        tapInstall(compose.onAllNodesWithText("Install (", substring = true)[1])
        finishInstall()
        // eventually waits for a single install event; its version name shows that version 1 was
        // installed, not version 2.
        assertEquals("1", eventually { HistoryManager(context, settings).events.value.singleOrNull() as? InstallEvent }.versionName)
    }

    /** Ends the committed install session as the system does when it installed the app. */
    private fun finishInstall() {
        // The committed session becomes available only after the download has been written and
        // committed, so it is awaited.
        val (id, receiver) = eventually { committedSession(context) }
        // Sends STATUS_SUCCESS with the session id through the session's own receiver, as the
        // installer reports a finished install.
        receiver.sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
    }

    @Test fun aDownloadThatDoesNotMatchTheIndexEndsInTheInstallErrorDialog() {
        phone.addRepository(server, "${PKG}_1")
        // The served APK is overwritten with ten bytes, so its SHA-256 no longer matches the hash
        // in the index.
        Files.write(server.folder.resolve("${PKG}_1.apk"), ByteArray(10))
        showDetails()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Install (", substring = true).fetchSemanticsNodes().isNotEmpty() }
        tapInstall()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Installation failed").fetchSemanticsNodes().isNotEmpty() }
        // The error dialog mentions the hash that failed to match.
        compose.onNodeWithText("SHA-256", substring = true).assertExists()
    }

    @Test fun aConfirmationLeftUnansweredIsNotAskedAgainWhenTheUserComesBackAndEndsAfterThreeChecks() {
        phone.addRepository(server, "${PKG}_1")
        showDetails()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Install (", substring = true).fetchSemanticsNodes().isNotEmpty() }
        tapInstall()
        // the system asks the user once the download is in the session
        eventually { graph.appInstallManager().appInstallStates.value[PKG] as? InstallState.Installing }
        val (id, receiver) = eventually { committedSession(context) }
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // STATUS_PENDING_USER_ACTION carries the confirmation intent in EXTRA_INTENT, which the
        // app is expected to start.
        receiver.sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm), null, null)
        eventually { graph.appInstallManager().appInstallStates.value[PKG] as? InstallState.UserConfirmationNeeded }
        compose.waitUntil(20_000) { shadowOf(context).peekNextStartedActivity() != null }
        // The first confirmation is started once, and reading it here removes it from the shadow.
        assertEquals(confirm.action, shadowOf(context).nextStartedActivity.action)
        // Four pause-and-resume cycles, each followed by idling, are one more than the three
        // checks named in the test.
        repeat(4) {
            compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
            compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForIdle()
        }
        // The install button coming back shows that the pending confirmation has ended.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Install (", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // No further confirmation was started during the resumes.
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test fun theBottomBarMarksTheAppAsAFavouriteAndOpensItsAppInfo() {
        phone.addRepository(server, "${PKG}_1")
        installVersion1()
        showDetails()
        // "App info" appears only once the page sees the installed version, so the test waits for
        // it before tapping.
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("App info").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Favourite").performClick()
        // Waits until the favourites manager holds PKG.
        eventually { graph.favoritesManager().favorites.value.takeIf { PKG in it } }
        compose.onNodeWithContentDescription("App info").performClick()
        // App info is started from the activity, so its own shadow records the intent.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:$PKG", opened.action to opened.dataString)
    }

    /** Taps [button] (the page's install button) and, as the system does, approves the install up front. */
    private fun tapInstall(button: SemanticsNodeInteraction = compose.onNodeWithText("Install (", substring = true)) {
        button.performScrollTo().performClick()
        // on a metered connection the dialog asks first
        compose.onAllNodesWithText("Download").fetchSemanticsNodes().firstOrNull()?.let {
            compose.onNodeWithText("Download").performClick()
        }
        // The first session of this app is the preapproval one that the install button opened.
        val preapproval = eventually { context.packageManager.packageInstaller.mySessions.firstOrNull()?.sessionId }
        // The success status goes to the app's install action, restricted to this package, which
        // stands in for the user approving up front.
        context.sendBroadcast(Intent("org.evvero.install.ACTION_INSTALL").setPackage(context.packageName)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, preapproval).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
    }

    /** Version 1 is installed; the device's features are read for the update check. */
    private fun installVersion1() {
        // A touchscreen feature is added so the compatibility check has device features to read.
        shadowOf(context.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.touchscreen" })
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PKG
            longVersionCode = 1
            versionName = "1"
            applicationInfo = ApplicationInfo().apply { packageName = PKG }
        })
        // ACTION_PACKAGE_ADDED tells the app that PKG has appeared, so it picks up the installed
        // version 1.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:$PKG")))
    }

    private companion object {
        /**
         * The repository files are named after this package with a _1 or _2 suffix.
         */
        const val PKG = "org.example.a"
    }
}
