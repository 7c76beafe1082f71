/*
 * Runs the whole app through an AppStart rule whose local server publishes an APK for the test
 * package, and drives the details page and My apps through the UI. Installs are completed by hand:
 * the helper approves the preapproval session by broadcast, waits for a committed session, puts
 * the package into the shadow package manager, and then reports success to the session's receiver.
 * The tests cover installing, updating with Update all, ignoring an update, uninstalling, and the
 * diagnosis card for an update that needs a newer Android.
 */
package org.evvero.ui.apps

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.ui.discover.RepoUpdateEntryPoint
import kotlinx.coroutines.runBlocking
import org.evvero.AppStart
import org.evvero.install.InstallState
import org.evvero.install.committedSession
import org.evvero.install.eventually
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The details page's and My apps' jobs, from the app's start against the local repository server. */
@RunWith(RobolectricTestRunner::class)
class MyAppsStartTest {
    @get:Rule val app = AppStart("${PKG}_1")
    private val screen = app.screen

    @Test fun anAppInstalledFromItsDetailsPageShowsUnderInstalledAppsInMyApps() {
        app.addRepository(PKG)
        // The touchscreen feature is present before the details page opens.
        shadowOf(screen.activity.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.touchscreen" })
        openDetails()
        // The install button's label begins with "Install (", so both the wait and the tap match
        // it as a substring.
        app.waitForText("Install (", substring = true)
        screen.onNodeWithText("Install (", substring = true).performScrollTo().performClick()
        installAsTheSystemDoes(1)
        // Waits until the install manager reports Installed before going back to My apps.
        eventually { app.graph.appInstallManager().appInstallStates.value[PKG] as? InstallState.Installed }
        back()
        screen.onNodeWithContentDescription("My apps").performClick()
        app.waitForText("Installed")
        screen.onNodeWithText(PKG).assertExists()
    }

    @Test fun anUpdateShowsInMyAppsAndUpdateAllInstallsIt() {
        startWithVersion1AndPublishVersion2()
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithContentDescription("My apps").performClick()
        app.waitForText("Update all")
        // The update row shows the change from the installed to the offered version code as "1 →
        // 2".
        screen.onNodeWithText("1 → 2").assertExists()
        screen.onNodeWithText("Update all").performClick()
        installAsTheSystemDoes(2)
        // Once the update is installed, the screen shows "Looking for updates?" and no Update all
        // button.
        app.waitForText("Looking for updates?")
        screen.onNodeWithText("Update all").assertDoesNotExist()
    }

    @Test fun ignoringTheUpdateHidesItInMyApps() {
        startWithVersion1AndPublishVersion2()
        openDetails()
        app.waitForText("Update")
        screen.onNodeWithContentDescription("Options").performClick()
        screen.onNodeWithText("Ignore this update").performClick()
        // After the update is ignored, the details page shows "Up to date", and My apps shows
        // neither the button nor the update row.
        app.waitForText("Up to date")
        back()
        screen.onNodeWithContentDescription("My apps").performClick()
        app.waitForText("Looking for updates?")
        screen.onNodeWithText("Update all").assertDoesNotExist()
        screen.onNodeWithText("1 → 2").assertDoesNotExist()
    }

    @Test fun uninstallingTheAppRemovesItFromMyApps() {
        app.addRepository(PKG)
        systemInstalls(1)
        openDetails()
        app.waitForText("Uninstall")
        screen.onNodeWithText("Uninstall").performScrollTo().performClick()
        // Tapping Uninstall starts an ACTION_DELETE activity for a result. The package is then
        // removed, the removal is broadcast, and RESULT_OK is returned, after which the details
        // page shows "Not installed".
        val asked = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE, asked.intent.action)
        shadowOf(screen.activity.packageManager).deletePackage(PKG)
        screen.activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:$PKG")))
        shadowOf(screen.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent())
        app.waitForText("Not installed")
        back()
        screen.onNodeWithContentDescription("My apps").performClick()
        app.waitForText("Looking for updates?")
        screen.onNodeWithText(PKG).assertDoesNotExist()
    }

    @Test fun theDiagnosisCardExplainsThatAnUpdateBuiltForANewerAndroidDoesNotRunHere() {
        startWithVersion1AndPublishVersion2()
        val db = app.graph.db()
        val update = db.versionDao.getVersionsByWeight(PKG).first { it.versionCode == 2L }
        // The version 2 row is rewritten with minSdkVersion 99 and marked incompatible, so the
        // card names API 99.
        db.versionDao.insert(update.copy(minSdkVersion = 99, isCompatible = false))
        openDetails()
        app.waitForText("Version 2 does not run on this device.")
        screen.onNodeWithText("(API 99)", substring = true).assertExists()
    }

    /** Taps the app on Discover (a first tap beside it closes the onboarding hint). */
    private fun openDetails() {
        // A tap on Discover comes first; the first node whose text is the package name is then
        // tapped once it appears.
        screen.onNodeWithText("Discover").performClick()
        app.waitForText(PKG)
        screen.onAllNodesWithText(PKG).onFirst().performClick()
    }

    /**
     * The back press goes through the activity's dispatcher on the UI thread.
     */
    private fun back() = screen.runOnUiThread { screen.activity.onBackPressedDispatcher.onBackPressed() }

    /** Version 1 is installed; the server publishes version 2 and the repository is updated. */
    private fun startWithVersion1AndPublishVersion2() {
        // Version 1 is on the device before version 2 is published, so the repository update finds
        // an update.
        app.addRepository(PKG)
        systemInstalls(1)
        app.server.publish(2000, "${PKG}_2")
        runBlocking {
            // runBlocking waits until the repository update has finished before the UI is touched.
            EntryPointAccessors.fromApplication(screen.activity, RepoUpdateEntryPoint::class.java).repoUpdateManager().updateRepos()
        }
        screen.onNodeWithText("Discover").performClick()
        app.dismissBoard()
    }

    /** Approves the install up front, ends the committed session, and puts the app on the device, as the system does. */
    private fun installAsTheSystemDoes(versionCode: Long) {
        // on a metered connection the dialog asks first
        screen.onAllNodesWithText("Download").fetchSemanticsNodes().firstOrNull()?.let {
            // The tap happens only when a Download node exists, so the flow works whether or not
            // the dialog is shown.
            screen.onNodeWithText("Download").performClick()
        }
        val context = screen.activity.applicationContext
        // Waits until the app has opened a session and takes the first one as the preapproval
        // session.
        val preapproval = eventually { context.packageManager.packageInstaller.mySessions.firstOrNull()?.sessionId }
        // Success for the preapproval session is broadcast to the app's own ACTION_INSTALL
        // receiver.
        context.sendBroadcast(Intent("org.evvero.install.ACTION_INSTALL").setPackage(context.packageName)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, preapproval).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        // The package is put on the device before success is reported, so it is already installed
        // when the app handles the result.
        val (id, receiver) = eventually { committedSession(context) }
        systemInstalls(versionCode)
        receiver.sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
    }

    /** The device (with its features, read by the update check) installs the app's [versionCode]. */
    private fun systemInstalls(versionCode: Long) {
        val context = screen.activity.applicationContext
        // The feature is added on every call, then the package is installed with signer bytes {1}
        // and PACKAGE_ADDED is broadcast for it.
        shadowOf(context.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.touchscreen" })
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PKG
            longVersionCode = versionCode
            versionName = "$versionCode"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(byteArrayOf(1)))
            applicationInfo = ApplicationInfo().apply { packageName = PKG }
        })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:$PKG")))
    }

    private companion object {
        /**
         * Also the stem of the published APK names, as in "org.example.notes_1" and
         * "org.example.notes_2".
         */
        const val PKG = "org.example.notes"
    }
}
