/*
 * Tests the repository screens and related settings end to end, through the AppStart rule's
 * screen, graph and local repository server. Repositories are reached from Discover via More, and
 * each opening dismisses the Got it notice. A repository is added by typing its address, passing
 * the metered-network dialog and tapping the preview's button. Other tests disable, reorder and
 * mirror repositories and send downloads through a counting proxy set in Network settings. One
 * test exports a backup to a registered content URI, restores it after deleting the repository and
 * refuses a damaged file. Results the screen can't show are checked against the repository
 * manager.
 */
package org.evvero.ui.repositories

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.evvero.AppStart
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RepositoriesStartTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    /** Opens More → Repositories from Discover. */
    private fun openRepositories() {
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Repositories").performClick()
        // The notice is waited for and dismissed on every opening, before the list is used.
        app.waitForText("Got it")
        screen.onNodeWithText("Got it").performClick()
    }

    /** Types [address] on the add screen, opened from the repository list, and taps [button] on its preview. */
    private fun addByAddress(address: String, button: String) {
        // the button's label is hidden from the merged tree
        screen.onNodeWithText("Add repository", useUnmergedTree = true).performClick()
        // Waiting for the Add button shows that the add screen has opened before the address is
        // typed.
        app.waitForText("Add")
        screen.onNode(hasSetTextAction()).performTextInput(address)
        screen.onNodeWithText("Add").performScrollTo().performClick()
        // Robolectric's default network is metered, so the metered dialog asks first
        screen.onNodeWithText("Download").performClick()
        // hasClickAction narrows the match to the button, since the same label can also show as
        // plain text elsewhere on the screen.
        screen.waitUntil(20_000) { screen.onAllNodes(hasText(button) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        screen.onNode(hasText(button) and hasClickAction()).performClick()
    }

    @Test fun aRepositoryAddedByItsTypedAddressShowsItsApps() {
        app.waitForText("Discover")
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        openRepositories()
        // The address carries the server's fingerprint as a query parameter, and the preview is
        // then expected to offer Add repository.
        addByAddress("${app.server.address}?fingerprint=${app.server.fingerprint}", "Add repository")
        // the repository's app list follows
        app.waitForText("org.example.clock")
        screen.onNodeWithText("org.example.notes").assertExists()
        assertTrue(app.graph.repoManager().repositories.any { it.address == app.server.address })
    }

    @Test fun aDisabledRepositorysAppsLeaveDiscover() {
        val repoId = app.addRepository()
        screen.onNodeWithText("Discover").performClick()
        openRepositories()
        app.waitForText("Local")
        // The repository row is found by its address, and its switch is the toggleable node inside
        // that row.
        screen.onNode(isToggleable() and hasAnyAncestor(hasText(app.server.address))).performClick()
        screen.onNodeWithText("Disable repository?").assertExists()
        screen.onNodeWithText("Disable").performClick()
        // Waiting on the manager confirms that the disable reached the repository's state before
        // Discover is checked.
        screen.waitUntil(10_000) { app.graph.repoManager().getRepository(repoId)?.enabled == false }
        screen.onNodeWithContentDescription("Discover").performClick()
        // Notes must disappear from Discover once its only repository is disabled.
        screen.waitUntil(20_000) { screen.onAllNodes(hasText("org.example.notes")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun aRepositoryDraggedBelowAnotherMovesThere() {
        app.addRepository()
        // a second repository under another key; the server's key would make it a mirror of the first
        val second = LocalRepoServer.deadAddress()
        app.graph.db().getRepositoryDao().insert(InitialRepository("Second", second, description = "", certificate = "00", version = 1, enabled = true))
        screen.onNodeWithText("Discover").performClick()
        openRepositories()
        app.waitForText(second)
        // A one-second press starts the drag. Ten moves of 30 pixels then carry the row 300 pixels
        // down, past the second row, before it is released.
        screen.onNode(hasText(app.server.address)).performTouchInput {
            down(center)
            advanceEventTime(1_000)
            repeat(10) { moveBy(Offset(0f, 30f)) }
            up()
        }
        // The new order is read from the manager: the first repository must now be last.
        screen.waitUntil(10_000) { app.graph.repoManager().repositories.last().address == app.server.address }
    }

    @Test fun aUserMirrorAddedByItsAddressShowsOnTheDetailsAndIsDisabled() {
        app.addRepository()
        // as leaving the add screen does
        app.graph.repoManager().abortAddingRepository()
        screen.onNodeWithText("Discover").performClick()
        openRepositories()
        // the same repository under another address is a mirror of it
        val mirror = app.server.address.replace("127.0.0.1", "localhost")
        // The preview recognises the same repository under the new host and offers Add mirror.
        addByAddress(mirror, "Add mirror")
        // the repository's apps follow; back from them are its details
        app.waitForText("org.example.clock")
        screen.onNodeWithContentDescription("Back").performClick()
        // A user mirror's row shows its address and a switch, and tapping the switch disables that
        // mirror.
        val userMirror = hasText(mirror) and isToggleable()
        screen.waitUntil(10_000) { screen.onAllNodes(userMirror).fetchSemanticsNodes().isNotEmpty() }
        screen.onNode(userMirror).performScrollTo().performClick()
        // The disabled mirror is recorded in disabledMirrors of the original repository, which is
        // found by the server's address.
        screen.waitUntil(10_000) { mirror in app.graph.repoManager().repositories.first { it.address == app.server.address }.disabledMirrors }
    }

    /** Opens More → Settings from Discover, and there its [section]. */
    private fun openSettingsSection(section: String) {
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Settings").performClick()
        app.waitForText("Appearance")
        // Settings is a scrolling list, so its scrollable container is scrolled to the section
        // first.
        screen.onNode(hasScrollAction()).performScrollToNode(hasText(section))
        screen.onNodeWithText(section).performClick()
    }

    @Test fun aProxySetInSettingsCarriesTheDownloads() {
        // a proxy that passes each connection on to the repository server, and counts them
        val connections = AtomicInteger()
        // Port 0 lets the system pick a free port. use closes the socket when the block ends,
        // which makes accept fail and ends the loop.
        ServerSocket(0).use { proxy ->
            thread(isDaemon = true) {
                while (true) {
                    val client = runCatching { proxy.accept() }.getOrNull() ?: break
                    connections.incrementAndGet()
                    // Each client connection gets its own socket to the repository server's port
                    // on 127.0.0.1. Two daemon threads copy the bytes, one for each direction.
                    val upstream = Socket("127.0.0.1", URI(app.server.address).port)
                    thread(isDaemon = true) { runCatching { client.getInputStream().copyTo(upstream.getOutputStream()) } }
                    thread(isDaemon = true) { runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) } }
                }
            }
            app.waitForText("Discover")
            screen.onNodeWithText("Discover").performClick()
            openSettingsSection("Network")
            screen.onNodeWithText("Proxy").performScrollTo().performClick()
            // An invalid entry comes first: "no proxy" must bring up the host:port hint before the
            // valid value replaces it.
            screen.onNode(hasSetTextAction()).performTextInput("no proxy")
            screen.onNodeWithText("Enter host:port").assertExists()
            screen.onNode(hasSetTextAction()).performTextReplacement("127.0.0.1:${proxy.localPort}")
            screen.onNodeWithText("OK").performClick()
            // The summary shows the saved proxy, which confirms it was stored before the
            // repository is added.
            app.waitForText("Proxy: 127.0.0.1:${proxy.localPort}")

            screen.onNodeWithContentDescription("Back").performClick()
            openRepositories()
            addByAddress("${app.server.address}?fingerprint=${app.server.fingerprint}", "Add repository")
            app.waitForText("org.example.clock")
            // Any counted connection shows the download went through the proxy rather than
            // straight to the server.
            assertTrue(connections.get() > 0)
        }
    }

    /** Answers the file chooser that the app starts next with [uri]. */
    private fun chooseFile(uri: Uri) {
        // The chooser is started for a result, and waiting for it avoids reading the next activity
        // before it exists.
        screen.waitUntil(10_000) { shadowOf(screen.activity).peekNextStartedActivityForResult() != null }
        screen.runOnUiThread {
            val chooser = shadowOf(screen.activity).nextStartedActivityForResult
            // RESULT_OK with the URI as data answers as if the user had picked the registered
            // document.
            shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /** Waits for the toast [text]; the backup screens show their toasts from the main looper's queue, after
     *  work on the composition's clock, so each round waits until both are idle. */
    private fun waitForToast(text: String) = screen.waitUntil(10_000) {
        screen.waitForIdle()
        ShadowToast.getTextOfLatestToast() == text
    }

    @Test fun aBackupExportedInSettingsIsRestoredAndADamagedOneIsRefused() {
        // This file stands behind the content URI registered below, so Export writes to it and
        // Import reads from it.
        val file = File(screen.activity.filesDir, "backup.json")
        val uri = Uri.parse("content://documents/backup.json")
        // the document provider the user picks reads and writes the file
        shadowOf(screen.activity.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(screen.activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        val repoId = app.addRepository()
        screen.onNodeWithText("Discover").performClick()
        openSettingsSection("Backup")
        screen.onNodeWithText("Export").performScrollTo().performClick()
        screen.onNodeWithText("Next").performClick()
        chooseFile(uri)
        // The toast confirms the export finished before the repository is deleted.
        waitForToast("Backup saved")

        // as cleared data
        app.graph.repoManager().deleteRepository(repoId)
        screen.onNodeWithText("Import").performScrollTo().performClick()
        chooseFile(uri)
        // Import asks for a Restore confirmation before it applies the backup.
        app.waitForText("Restore")
        screen.onNodeWithText("Restore").performClick()
        waitForToast("Backup restored")
        assertTrue(app.graph.repoManager().repositories.any { it.address == app.server.address })

        // The file is replaced by a bare JSON header whose version is an array, and importing it
        // must end in the damaged-file toast.
        file.writeText("""{"format":"de.dalbevik.myzel.backup","version":[1]}""")
        screen.onNodeWithText("Import").performScrollTo().performClick()
        chooseFile(uri)
        waitForToast("The backup file is damaged.")
    }
}
