/*
 * Exercises the database that DatabaseModule builds, seeded with a test preset of one repository
 * instead of the app's own. The tests store repositories with mirrors, apps, versions and per-app
 * preferences through their DAOs and read them back, and watch flows and live data emit changes.
 * They also cover which repository offers an app and which version DbUpdateChecker suggests. The
 * await helper pulls a value out of live data by running Robolectric's main looper, and app builds
 * minimal metadata with en-US texts.
 */
package org.evvero.database

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.delay
import org.evvero.db.DatabaseModule
import org.evvero.db.InitialData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The last value the live data holds once the main looper has delivered one. */
fun <T> LiveData<T>.await(): T {
    val seen = mutableListOf<T>()
    // observeForever needs no lifecycle owner; the observer is never removed, so it stays
    // registered after await returns.
    observeForever { seen += it }
    // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; live data
    // delivers to observers on the main looper, so idling is what lets a value arrive.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (seen.isNotEmpty()) return seen.last()
        Thread.sleep(10)
    }
    error("no value")
}

/**
 * Only the repository, package, last-updated time, and en-US name and summary vary; the other
 * numeric argument is fixed at 1.
 */
fun app(repoId: Long, packageName: String, name: String, summary: String = "", lastUpdated: Long = 1) =
    AppMetadata(repoId, packageName, 1, lastUpdated, mapOf("en-US" to name), mapOf("en-US" to summary))

// the test's database with its own preset, not the one that the app's start opens
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {
    // This preset is the only repository a fresh database starts with, so each test finds it with
    // getRepositories().single().
    private val preset = InitialRepository("Main", "https://main.example/repo", listOf("https://mirror.example/repo"),
        "The main one", "0a1b", 1, enabled = true)
    private val db = DatabaseModule.provideFDroidDatabase(ApplicationProvider.getApplicationContext(), InitialData { listOf(preset) })

    @Test fun repositoryAndItsAppsAreStoredAndReadBackAndFlowsEmitChanges() = runBlocking {
        val repos = db.getRepositoryDao()
        val main = repos.getRepositories().single()
        assertEquals(listOf("https://main.example/repo", "The main one", "https://mirror.example/repo"),
            listOf(main.address, main.getDescription(androidx.core.os.LocaleListCompat.getDefault()), main.mirrors.single()))
        // insert returns the new repository's id, which the later calls use as other.
        val other = repos.insert(InitialRepository("Other", "https://other.example/repo", description = "", certificate = "0c",
            version = 1, enabled = true))
        repos.updateUserMirrors(other, listOf("https://mine.example/repo"))
        // Repositories come back in insertion order, the preset first.
        assertEquals(listOf(main.repoId, other), repos.getRepositories().map { it.repoId })
        assertEquals(listOf("https://mine.example/repo"), repos.getRepository(other)!!.userMirrors)

        val emitted = mutableListOf<List<String>>()
        // The collector is launched in this runBlocking scope, so it runs only while the test
        // coroutine suspends, in the delay loop below; each emission is recorded as
        // package@repo:compatible.
        val job = db.getAppDao().getAppsFlow(listOf("org.a", "org.b"))
            .onEach { list -> emitted += list.map { "${it.packageName}@${it.repoId}:${it.isCompatible}" } }.launchIn(this)
        db.getAppDao().insert(app(other, "org.a", "A"))
        db.getAppDao().insert(app(main.repoId, "org.a", "A"))
        db.getVersionDao().insert(AppVersion(main.repoId, "org.a", 2, "1.1", 1, isCompatible = true))
        // The expected final list holds org.a once, from main, with the compatible version 1.1,
        // even though other stored org.a first; org.b has no row and does not appear.
        withTimeout(5000) { while (emitted.lastOrNull() != listOf("org.a@${main.repoId}:true")) delay(10) }
        job.cancel()
        // Looked up by package alone, getApp yields live data, read here with await.
        assertEquals("A", db.getAppDao().getApp("org.a").await()!!.name)
        assertEquals(listOf("1.1"), db.versionDao.getAppVersions("org.a").await().map { it.versionName })
        // Only packages that have versions get an entry, so org.b is missing from the map.
        assertEquals(mapOf("org.a" to "1.1"), db.versionDao.getLatestVersionNames(listOf("org.a", "org.b")))
    }

    // org.off exists only in a disabled repository, so neither the recently-updated list (limit
    // 10) nor the apps flow shows it.
    @Test fun theHeaviestEnabledRepositoryOffersTheApp() = runBlocking {
        val main = db.getRepositoryDao().getRepositories().single().repoId
        val disabled = db.getRepositoryDao().insert(InitialRepository("Off", "https://off.example/repo", description = "",
            certificate = "0d", version = 1, enabled = false))
        db.getAppDao().insert(app(disabled, "org.off", "Off"))
        db.getAppDao().insert(app(main, "org.a", "A", lastUpdated = 5))
        assertEquals(listOf("org.a"), db.getAppDao().getRecentlyUpdatedAppsFlow(10).first().map { it.packageName })
        assertFalse(db.getAppDao().getAppsFlow(listOf("org.off")).first().any())
    }

    // Worked cases: versions 1 and 2-beta in main, 3 incompatible in main, and 4 in other; 3 is
    // never suggested.
    @Test fun theSuggestedVersionIsTheNewestCompatibleOneOfAnAllowedChannel() {
        val main = db.getRepositoryDao().getRepositories().single().repoId
        val other = db.getRepositoryDao().insert(InitialRepository("Other", "https://other.example/repo", description = "",
            certificate = "0c", version = 1, enabled = true))
        val versions = db.getVersionDao()
        versions.insert(AppVersion(main, "org.a", 1, "1", 1, isCompatible = true))
        versions.insert(AppVersion(main, "org.a", 2, "2-beta", 1, isCompatible = true, releaseChannels = listOf("Beta")))
        versions.insert(AppVersion(main, "org.a", 3, "3", 1, isCompatible = false))
        versions.insert(AppVersion(other, "org.a", 4, "4", 1, isCompatible = true))
        val checker = DbUpdateChecker(db)
        // With no repository or channels given, the newest compatible version across both
        // repositories, 4, is suggested.
        assertEquals("4", checker.getSuggestedVersion("org.a")?.versionName)
        // With the last argument true and no repository given, 4 and the Beta-channel 2 are both
        // passed over, leaving 1.
        assertEquals("1", checker.getSuggestedVersion("org.a", null, null, true)?.versionName)
        // With main given and Beta allowed, 2-beta is the newest compatible version in main.
        assertEquals("2-beta", checker.getSuggestedVersion("org.a", main, listOf("Beta"), true)?.versionName)
        assertEquals(null, checker.getSuggestedVersion("org.none"))
    }

    @Test fun appPrefsChangedAreReadBack() {
        // Preferences for a package never stored still come back, with ignoreAllUpdates false.
        val dao = db.getAppPrefsDao()
        val prefs = dao.getAppPrefs("org.a").await()
        assertFalse(prefs.ignoreAllUpdates)
        dao.update(prefs.toggleIgnoreAllUpdates().toggleIgnoreVersionCodeUpdate(7))
        val read = dao.getAppPrefs("org.a").await()
        assertTrue(read.ignoreAllUpdates)
        assertEquals(7L, read.ignoreVersionCodeUpdate)
        // Toggling the same version code again gives 0 on the returned value; it is not written
        // back.
        assertEquals(0L, read.toggleIgnoreVersionCodeUpdate(7).ignoreVersionCodeUpdate)
    }
}
