/*
 * Runs startRepoMoves directly against the app graph's database and repository manager to check
 * two start-up steps, each of which must act only once. The move adds the extra repository, served
 * here by a LocalRepoServer through a system property, and disables the repository at
 * MOVED_FROM_ADDRESS. The cleanup deletes repositories at the addresses in REMOVED_REPO_ADDRESSES.
 * Each test runs the start a second time and checks that it changes nothing.
 */
package de.dalbevik.myzel.repo

import kotlinx.coroutines.runBlocking
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.evvero.GraphTestApp
import org.evvero.appGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class RepoMovesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = appGraph().db()
    private val repoManager = appGraph().repoManager()
    private val server = LocalRepoServer()

    @After fun stop() {
        // System properties are process-wide, so the property is cleared before the server it
        // points to is closed.
        System.clearProperty("myzel.extraRepoServer")
        server.close()
    }

    private fun add(address: String) =
        db.getRepositoryDao().insert(InitialRepository("Repo", address, emptyList(), "", "aa", 1, true))

    /**
     * Passing runBlocking's own scope means any coroutines the moves launch finish before
     * startMoves returns.
     */
    private fun startMoves() = runBlocking { startRepoMoves(context, db, repoManager, this) }

    @Test fun theMoveDisablesTheRepositoryItsAppsMovedFromOnce() {
        // the asset's repository is served by this machine
        System.setProperty("myzel.extraRepoServer", server.address.removeSuffix("/repo"))
        val old = add(MOVED_FROM_ADDRESS)
        startMoves()
        assertTrue(repoManager.repositories.any { it.address == server.address })
        assertFalse(repoManager.getRepository(old)!!.enabled)

        repoManager.setRepositoryEnabled(old, true)
        startMoves()
        // After the user re-enables the old repository, a second start leaves it enabled, because
        // the move is not run again.
        assertTrue(repoManager.getRepository(old)!!.enabled)
    }

    @Test fun theCleanupDeletesTheRepositoriesAtShutDownAddressesOnce() {
        // The address is given with a trailing slash and is still deleted, so this address matches
        // despite the slash.
        val removed = add(REMOVED_REPO_ADDRESSES.first() + "/")
        val kept = add("https://kept.example/repo")
        startMoves()
        // Only these two ids are looked at, and only kept remains among them.
        assertEquals(listOf(kept), repoManager.repositories.map { it.repoId }.filter { it == kept || it == removed }.sorted())

        val again = add(REMOVED_REPO_ADDRESSES.first())
        startMoves()
        // A repository added at a removed address after the cleanup has run once survives a second
        // start.
        assertTrue(repoManager.getRepository(again) != null)
    }
}
