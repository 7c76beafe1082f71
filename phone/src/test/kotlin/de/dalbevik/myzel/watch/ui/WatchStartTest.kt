/*
 * Drives the watch features through the whole app under Robolectric: the setup assistant,
 * installing and removing apps from details, the recent-app panel and My apps, hiding devices,
 * connection checks and the overview's switches. AppStart publishes org.evvero version 2 and
 * org.example.clock versions 2 and 3. Helpers mark clock 3 or the app's own version 2 as a watch
 * build. A WatchPeer answers the link, either paired through pairedWatch or given a handed-over
 * key. daemon with announce brings an ADB device into the assistant.
 */
package de.dalbevik.myzel.watch.ui

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.link.AppState
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.android.LinkKeyStore
import de.dalbevik.myzel.watch.ShadowWatchDevice
import de.dalbevik.myzel.watch.WatchAppListEntryPoint
import de.dalbevik.myzel.watch.WatchInstallerEntryPoint
import de.dalbevik.myzel.watch.WatchPeer
import de.dalbevik.myzel.watch.WatchReach
import de.dalbevik.myzel.watch.linkReady
import de.dalbevik.myzel.watch.pairedWatch
import de.dalbevik.myzel.watch.setup.announce
import de.dalbevik.myzel.watch.setup.daemon
import de.dalbevik.myzel.watch.signedWatchBuild
import java.io.File
import org.evvero.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The watch screen as the app opens it from More → Watch. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWatchDevice::class])
class WatchStartTest {
    /**
     * The entries follow `<packageName>_<versionCode>`: the app's own package at version 2 and the
     * clock at versions 2 and 3.
     */
    @get:Rule val app = AppStart("org.evvero_2", "org.example.clock_2", "org.example.clock_3")
    private val screen = app.screen
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, not a stored value, so each read asks the application's Hilt entry point
     * again, after the rule has started the app.
     */
    private val store get() = EntryPointAccessors.fromApplication(context, WatchAppListEntryPoint::class.java).watchStore()
    /**
     * Like store, the installer is fetched through its entry point on each read.
     */
    private val installer get() = EntryPointAccessors.fromApplication(context, WatchInstallerEntryPoint::class.java).watchInstaller()

    private fun openWatch() {
        // a tap beside the onboarding hint closes it
        app.waitForText("Discover")
        screen.onNodeWithText("Discover").performClick()
        // More, then Watch, is the menu path to the watch screen. A stored watch opens its
        // overview; otherwise the assistant with "How it works" opens.
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Watch").performClick()
    }

    /** The clock's version 3 is its watch build. */
    private fun clockWatchBuild() {
        val db = app.graph.db()
        // The predicate picks version 3. single throws unless exactly one stored version matches.
        val clock = db.versionDao.getVersionsByWeight("org.example.clock").single { it.versionCode == 3L }
        // Re-inserting the copy with the watch feature name marks version 3 as the clock's watch
        // build.
        db.versionDao.insert(clock.copy(featureNames = listOf("android.hardware.type.watch")))
        // Archive info at cache/watch/org.example.clock_3.apk lets the installer read the package
        // and version 3 without a real APK.
        shadowOf(context.packageManager).setPackageArchiveInfo(File(context.cacheDir, "watch/org.example.clock_3.apk").path,
            PackageInfo().apply { packageName = "org.example.clock"; longVersionCode = 3 })
    }

    /** Scrolls My apps to its end, above the floating navigation bar. */
    private fun toTheEnd() = screen.onNode(hasScrollAction()).performTouchInput { swipeUp() }

    /** Waits for [done] through the compose rule, which advances its clock, and idles the main looper each round. */
    private fun waitFor(done: () -> Boolean) = screen.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // Compose's waitUntil fails if done stays false for 20 s.
        done()
    }

    private fun checkShows(text: String) {
        // Check connection is a row of the paired watch's overview, so callers open a paired watch
        // first.
        screen.onNodeWithText("Check connection").performClick()
        // The substring match lets texts such as "Watch answered in" match whatever time follows.
        app.waitForText(text, substring = true)
    }

    @Test
    fun theAssistantSetsUpAWatchAndEndsPairedWithAKey() {
        // Only the clock is named, but AppStart's published list also holds the app's own version
        // 2, which signedWatchBuild needs to find with single.
        app.addRepository("org.example.clock")
        // This gives the app's version 2 the watch feature and a signer whose certificate matches
        // this app's signing info. Its archive is registered under cache/watch by file hash.
        signedWatchBuild(context, app.graph.db())
        val address = "00:11:22:33:44:55"
        // The daemon pairs on port 37101 with code 123456, connects on 37102 and reports the given
        // Bluetooth address.
        val daemon = daemon(37101, address)
        // Bluetooth is enabled and BLUETOOTH_CONNECT granted, as the link needs.
        linkReady(context)
        // The peer has no key of its own. It parses daemon.key, the `<id>:<hex secret>` the daemon
        // received, and reports versionCode 2 in its hello.
        ShadowWatchDevice.peer = WatchPeer(null).apply { handedOver = { daemon.key }; appVersionCode = 2 }
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        // Bonding the daemon's address lets the link reach the watch over Bluetooth.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(address)))
        openWatch()
        app.waitForText("How it works")
        // Announcing after the assistant is open means its discovery listeners exist; otherwise
        // announce's !! would throw.
        announce(context, daemon, "W1")
        app.waitForText("W1")
        screen.onNodeWithText("W1").performClick()
        screen.onNodeWithText("Pairing code").performTextInput("123456")
        screen.onNodeWithText("Pair and set up").performClick()
        // Pairing, the key hand-over, the install and the first link login must all finish before
        // this text appears.
        app.waitForText("The watch is set up.")
        val watch = store.watch.value!!
        screen.onNodeWithText("Key ${watch.keyId}").assertExists()
        assertEquals(address, watch.bluetoothAddress)
        // The stored key id is the part of daemon.key before the colon, and LinkKeyStore must hold
        // a key under it.
        assertEquals(daemon.key!!.substringBefore(':'), watch.keyId)
        assertNotNull(LinkKeyStore.get(watch.keyId))
        // Exactly one APK reached the daemon, and exactly one start of the wear MainActivity under
        // this app's package was made.
        assertEquals(1, daemon.installed.size)
        assertEquals("${context.packageName}/de.dalbevik.myzel.wear.MainActivity", daemon.started.single())
        // The setup must leave Wi-Fi ADB off on the daemon.
        assertFalse(daemon.wifiAdb)
    }

    @Test
    fun anAppFromTheRepositoryIsInstalledOnTheWatchFromItsDetailsAndUninstallRemovesIt() {
        app.addRepository("org.example.clock")
        // Marks clock version 3 as the watch build before pairing, so the details can offer it.
        clockWatchBuild()
        // The peer starts with an empty app map.
        val peer = pairedWatch(context, store)
        screen.onNodeWithText("Discover").performClick()
        // onFirst picks the first of possibly several nodes showing the package name.
        screen.onAllNodesWithText("org.example.clock").onFirst().performClick()
        app.waitForText("is ready", substring = true)
        screen.onNodeWithText("Install on watch").performScrollTo().performClick()
        app.waitForText("is installed on the watch.", substring = true)
        // The peer stores the versionCode from the offer, so 3 confirms the watch build was sent,
        // not version 2.
        assertEquals(3L, peer.apps["org.example.clock"]!!.versionCode)
        // installer.apps must agree with the watch after the install.
        assertEquals(true, installer.apps.value["org.example.clock"]?.installed)

        screen.onNodeWithText("Remove from watch").performScrollTo().performClick()
        app.waitForText("Install on watch")
        // After removal the peer has dropped the package.
        assertFalse(peer.apps.containsKey("org.example.clock"))
        // The installer keeps the entry with installed false rather than removing it; a missing
        // entry would read null and fail.
        assertEquals(false, installer.apps.value["org.example.clock"]?.installed)
    }

    @Test
    fun anAppIsInstalledOnTheWatchFromItsPanelInTheRecentApps() {
        // Republishes the same three packages stamped 24 hours earlier (24 × 60 × 60 × 1000 =
        // 86,400,000 ms). This happens before the repository is added, so the clock is listed
        // under Recent.
        app.server.publish(System.currentTimeMillis() - 24 * 60 * 60 * 1000L, "org.evvero_2", "org.example.clock_2", "org.example.clock_3")
        app.addRepository("org.example.clock")
        clockWatchBuild()
        val peer = pairedWatch(context, store)
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithText("Recent").performScrollTo().performClick()
        // The label carries the count of recent apps, two here.
        screen.onNodeWithText("Show all 2 apps").performScrollTo().performClick()
        app.waitForText("org.example.clock")
        // A long click opens the app's panel instead of its details.
        screen.onNodeWithText("org.example.clock").performTouchInput { longClick() }
        // the panel asks the watch for the app before its watch key installs
        waitFor { installer.reach.value is WatchReach.Ok && "org.example.clock" in installer.apps.value }
        screen.onNodeWithText("Install on watch").performScrollTo().performClick()
        // Success is read from installer.apps, which changes only while the main looper turns, so
        // waitFor is used instead of a text wait.
        waitFor { installer.apps.value["org.example.clock"]?.installed == true }
        assertEquals(3L, peer.apps["org.example.clock"]!!.versionCode)
    }

    @Test
    fun hidingADeviceRemovesItFromTheListAndShowingItInTheSettingsBringsItBack() {
        // A different address from the other tests; port 37201 pairs and 37202 connects.
        val daemon = daemon(37201, "00:11:22:33:44:66")
        linkReady(context)
        openWatch()
        app.waitForText("How it works")
        announce(context, daemon, "W3")
        app.waitForText("W3")
        // not paired yet: the setup fails for this device and offers to hide it
        screen.onNodeWithText("W3").performScrollTo().performClick()
        // No pairing code is entered, so the setup fails for this device.
        screen.onNodeWithText("Set up watch").performScrollTo().performClick()
        app.waitForText("Hide device")
        screen.onNodeWithText("Hide device").performScrollTo().performClick()
        // The list shows the hidden count, and W3 is gone from it.
        app.waitForText("1 device hidden")
        screen.onNodeWithText("W3").assertDoesNotExist()

        // Back goes through the activity's dispatcher on the UI thread to leave the watch screen
        // before More is opened.
        screen.runOnUiThread { screen.activity.onBackPressedDispatcher.onBackPressed() }
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Settings").performClick()
        // Scrolls until a node with this text exists, since the row may be off screen.
        screen.onNode(hasScrollAction()).performScrollToNode(hasText("Watch"))
        screen.onNodeWithText("Watch").performClick()
        screen.onNode(hasScrollAction()).performScrollToNode(hasText("Hidden watches"))
        screen.onNodeWithText("Hidden watches").performClick()
        // in the sheet, above the row's summary
        screen.onAllNodesWithText("W3").onLast().performClick()
        // Tapping the hidden device unhides it, and the sheet then reports none.
        app.waitForText("No hidden watches")

        screen.runOnUiThread { screen.activity.onBackPressedDispatcher.onBackPressed() }
        // a new search finds the device again
        openWatch()
        app.waitForText("How it works")
        // The same announcement again must list W3 after it was shown in the settings.
        announce(context, daemon, "W3")
        app.waitForText("W3")
        screen.onNodeWithText("1 device hidden").assertDoesNotExist()
    }

    @Test
    fun checkingTheConnectionReportsTheWatch() {
        // The peer holds the stored key, so the login succeeds and the check reports a response
        // time.
        pairedWatch(context, store)
        openWatch()
        checkShows("Watch answered in")
    }

    @Test
    fun aWatchWithAnotherKeyIsReportedAsRefused() {
        val peer = pairedWatch(context, store)
        val (id, secret) = LinkKey.generate()
        // The stored key stays the old one while the peer switches to a fresh key. The proofs
        // differ, so the peer sends AuthResult false and stops.
        peer.key = WatchPeer.key(id, secret)
        openWatch()
        checkShows("The watch refused the connection.")
    }

    @Test
    fun checkingTheWatchInMyAppsListsItsAppsAndUpdateAllBringsThemUpToDate() {
        app.addRepository("org.example.clock")
        clockWatchBuild()
        val peer = pairedWatch(context, store)
        // The watch starts with clock version 2 installed, one below the watch build 3, so Update
        // all on watch has something to update.
        peer.apps["org.example.clock"] = AppState("org.example.clock", true, 2, "2", emptyList(), "")
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithContentDescription("My apps").performClick()
        // My apps shows the watch as not checked until Check watch is tapped.
        app.waitForText("not checked yet", substring = true)
        // The watch rows sit at the end of the list, so it is scrolled before each click.
        toTheEnd()
        screen.onNodeWithText("Check watch").performClick()
        app.waitForText("Update all on watch")
        toTheEnd()
        screen.onNodeWithText("Update all on watch").performClick()
        // The peer stores the offered versionCode, so 3 means the update went through.
        waitFor { peer.apps["org.example.clock"]!!.versionCode == 3L }
    }

    @Test
    fun aFailedUpdateOfTheWatchAppSucceedsOnRetry() {
        app.addRepository("org.example.clock")
        // Version 2 of the app is marked as a signed watch build and its archive info is
        // registered under cache/watch.
        signedWatchBuild(context, app.graph.db())
        val pm = shadowOf(context.packageManager)
        // This is the path signedWatchBuild registered: cache/watch, named by the SHA-256 of the
        // version's file.
        val apk = File(context.cacheDir, "watch/${app.graph.db().versionDao.getVersionsByWeight(context.packageName).single().file.sha256}.apk").path
        // The signed archive info is kept to put back for the retry.
        val signed = context.packageManager.getPackageArchiveInfo(apk, 0)
        // Reporting another package for that archive makes the first watch-app update fail.
        pm.setPackageArchiveInfo(apk, PackageInfo().apply { packageName = "org.example.other" })
        val peer = pairedWatch(context, store)
        openWatch()
        // After pairing, the peer runs version 1, below the stored version 2, so the check tries
        // the update and shows the failure.
        checkShows("The watch app could not be updated.")
        // the check logs in again after the failed update; the retry row is enabled once it has answered
        app.waitForText("Watch answered in", substring = true)
        // Restoring the signed info lets the retry succeed. The peer then takes versionCode 2 from
        // the offer, because the offer's name is org.evvero.
        pm.setPackageArchiveInfo(apk, signed)
        screen.onNodeWithText("Update watch app").performScrollTo().performClick()
        waitFor { peer.appVersionCode == 2L }
        app.waitForText("Watch answered in", substring = true)
        // Once the watch runs version 2, the retry row is gone.
        screen.onNodeWithText("Update watch app").assertDoesNotExist()
    }

    @Test
    fun theOverviewsSwitchSetsAskAfterInstallAndSetUpAgainOpensTheAssistant() {
        pairedWatch(context, store)
        openWatch()
        screen.onNodeWithText("Ask about watch apps").performScrollTo().performClick()
        // The switch turns askAfterInstall off in the store; waitUntil allows up to 5 s for that.
        screen.waitUntil(5_000) { !store.askAfterInstall.value }
        screen.onNodeWithText("Set up again").performScrollTo().performClick()
        app.waitForText("How it works")
        // Set up again opens the assistant but keeps the stored watch.
        assertNotNull(store.watch.value)
    }

    @Test
    fun forgettingTheWatchAfterConfirmingOpensTheAssistant() {
        pairedWatch(context, store)
        openWatch()
        // The first tap only asks for confirmation.
        screen.onNodeWithText("Forget watch").performScrollTo().performClick()
        app.waitForText("The watch has to be set up again to be used.")
        screen.onNodeWithText("Forget").performClick()
        app.waitForText("How it works")
        // Only after Forget is confirmed is the watch removed from the store, and the assistant
        // shows again.
        assertEquals(null, store.watch.value)
    }
}
