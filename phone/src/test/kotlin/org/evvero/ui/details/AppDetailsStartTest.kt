/*
 * Drives the app's details page end to end through the compose screen that the AppStart rule
 * supplies, with the rule's local repository server as the only source of apps. The first test
 * writes properties files and a screenshot into the server's folder before publishing, so the
 * served index carries an author, a donation link and a screenshot. The second test installs the
 * package through Robolectric's package manager shadow and announces it by broadcast, so the page
 * shows it as installed. Both tests reach the page through openDetails, which needs the repository
 * added first.
 */
package org.evvero.ui.details

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.nio.file.Files
import org.evvero.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The details page's jobs from the app's start against the local repository server. */
@RunWith(RobolectricTestRunner::class)
class AppDetailsStartTest {
    @get:Rule val app = AppStart("org.example.notes_1", "org.example.clock_2", "org.example.maps_1")
    private val screen = app.screen

    @Test fun theDetailsPageShowsTheIndexsScreenshotsAndDonateLinkAndOpensTheAuthorsOtherApps() {
        listOf("notes", "clock").forEach {
            Files.writeString(app.server.folder.resolve("org.example.$it.properties"), "authorName=Ann\ndonate=https://donate.example/ann")
        }
        Files.write(app.server.folder.resolve("org.example.notes-screenshot1.png"), byteArrayOf(1))
        // Publishing runs only after the files are written, so the index at timestamp 1000 takes
        // in the properties and the screenshot.
        app.server.publish(1000)
        app.addRepository()
        openDetails("org.example.notes")
        app.waitForText("More apps by Ann")
        screen.onNodeWithText("SCREENSHOTS").assertExists()
        screen.onNodeWithText("donate.example/ann").assertExists()
        screen.onNodeWithText("More apps by Ann").performScrollTo().performClick()
        app.waitForText("org.example.clock")
        // Maps got no author properties, so its absence shows that the list holds only the
        // author's apps, not the whole repository.
        screen.onNodeWithText("org.example.maps").assertDoesNotExist()
    }

    @Test fun shareApkFromTheOptionsAboveTheBottomBarSendsTheInstalledApkThroughTheFileProvider() {
        app.addRepository()
        shadowOf(screen.activity.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.touchscreen" })
        shadowOf(screen.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            longVersionCode = 1
            applicationInfo = ApplicationInfo().apply {
                packageName = "org.example.notes"
                // publicSourceDir points at a real, empty temp file, so sharing has an existing
                // APK file to hand to the file provider.
                publicSourceDir = Files.createTempFile("base", ".apk").toString()
            }
        })
        // The broadcast announces the shadow install to the app, so the details page picks up the
        // installed state.
        screen.activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")))
        openDetails("org.example.notes")
        // Waiting for Uninstall makes sure the page shows the installed state before the options
        // are used.
        app.waitForText("Uninstall")
        // the page's own bottom buttons stand above the bottom bar
        val options = screen.onNodeWithContentDescription("Options").fetchSemanticsNode().boundsInRoot
        assertTrue(options.bottom <= screen.onNodeWithContentDescription("My apps").fetchSemanticsNode().boundsInRoot.top)
        screen.onNodeWithContentDescription("Options").performClick()
        screen.onNodeWithText("Share APK").performClick()
        // Share APK starts a chooser whose EXTRA_INTENT wraps the send intent, and the APK's URI
        // is that intent's EXTRA_STREAM.
        val chooser = shadowOf(screen.activity).nextStartedActivity
        @Suppress("DEPRECATION")
        val apk = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Only the scheme and the authority are compared, so the path the provider gives the file
        // does not matter.
        assertEquals("content://org.evvero.fileprovider", "${apk.scheme}://${apk.authority}")
    }

    /** Taps the app on Discover (a first tap beside it closes the onboarding hint). */
    private fun openDetails(packageName: String) {
        screen.onNodeWithText("Discover").performClick()
        // The package name can match more than one node on Discover, so the first match is tapped.
        screen.onAllNodesWithText(packageName).onFirst().performClick()
    }
}
