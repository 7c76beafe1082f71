/*
 * Checks that repository updates, run through the app graph's update manager, report one step per
 * repository. The test covers an unchanged local index, a repository at a dead address that fails,
 * and, after republishing, a changed index that brings in a new app. A touchscreen feature is
 * added to the shadow package manager when the context is first read.
 */
package org.evvero.repo

import android.content.pm.FeatureInfo
import de.dalbevik.myzel.repo.RepoOutcome
import de.dalbevik.myzel.repo.RepoUpdateStep
import kotlinx.coroutines.runBlocking
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.evvero.GraphTestApp
import org.evvero.appGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class RepoUpdateManagerTest {
    private val context = RuntimeEnvironment.getApplication().also {
        shadowOf(it.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.touchscreen" })
    }
    private val db = appGraph().db()
    private val repoManager = appGraph().repoManager()
    private val manager = appGraph().repoUpdateManager()
    private val server = LocalRepoServer()

    @After fun stop() = server.close()

    @Test fun anUpdatePicksUpAChangedIndexAndReportsEachRepo() = runBlocking {
        server.publish(1000, "org.example.a_1")
        repoManager.fetchRepositoryPreview(server.address, null)
        val local = repoManager.addFetchedRepository()!!
        val dao = db.getRepositoryDao()
        // The second repository is inserted straight into the DAO with a dead address, so its
        // update can only end in FAILED.
        val broken = dao.insert(InitialRepository("Broken", LocalRepoServer.deadAddress(), description = "", certificate = "", version = 1, enabled = true))

        manager.updateRepos()
        val run = manager.updateRun.value!!
        // The run lists repository ids in the order they were added.
        assertEquals(listOf(local, broken), run.repoIds)
        // Nothing was republished since the repository was added, so the local repository reports
        // UNCHANGED with a count of 0.
        assertEquals(RepoUpdateStep.Done(RepoOutcome.UNCHANGED, 0), run.step(local))
        assertEquals(RepoOutcome.FAILED, (run.step(broken) as RepoUpdateStep.Done).outcome)

        server.publish(2000, "org.example.b_1")
        manager.updateRepos()
        // After publishing org.example.b_1, the local repository reports CHANGED with a count of
        // 2, and app org.example.b is in the database.
        assertEquals(RepoUpdateStep.Done(RepoOutcome.CHANGED, 2), manager.updateRun.value!!.step(local))
        assertEquals("org.example.b", db.getAppDao().getApp(local, "org.example.b")?.packageName)
        // isUpdating is already false once updateRepos has returned.
        assertEquals(false, manager.isUpdating.value)
    }
}
