/*
 * Drives RepoManager against a LocalRepoServer over real HTTP, with the database and the download
 * stack built by hand from the same classes the app uses. Adding a repository goes through a
 * preview, whose outcome lands in addRepoState, and then addFetchedRepository. Updates pass index
 * bytes to applyIndex along with a progress callback. fetchIndex downloads a stored repository's
 * index through the downloader factory into a temp file, as a repository update does. Each test
 * gets a fresh server, which is stopped after it.
 */
package org.evvero.index

import android.app.Application
import androidx.core.os.LocaleListCompat
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.download.getUri
import org.evvero.index.v2.FileV2
import org.evvero.repo.AddRepoError
import org.evvero.repo.AddRepoError.ErrorType
import org.evvero.repo.FetchResult
import org.evvero.repo.Fetching
import org.evvero.settings.SettingsManager
import org.evvero.utils.sha256
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepoManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = SettingsManager(context)
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    private val db = FDroidDatabase(context)
    private val repoManager = RepoManager(context, db, downloaderFactory, http) { true }
    /**
     * The server starts with no index; each test publishes its own.
     */
    private val server = LocalRepoServer()

    @After fun stop() = server.close()

    /**
     * The preview hands back its outcome through addRepoState, so the helper reads that state
     * after the call: Fetching on success, AddRepoError on refusal.
     */
    private fun preview(url: String) = runBlocking {
        repoManager.fetchRepositoryPreview(url, null)
        repoManager.addRepoState.value
    }

    @Test fun aRepositoryFromTheLocalServerIsPreviewedThenAddedWithItsApps() = runBlocking {
        Files.write(server.folder.resolve("org.example.b.png"), byteArrayOf(1))
        server.publish(1000, "org.example.a_1", "org.example.a_2", "org.example.b_5")
        // The fingerprint is sent in upper case and still accepted.
        val preview = preview("${server.address}?fingerprint=${server.fingerprint.uppercase()}") as Fetching
        assertEquals(FetchResult.IsNewRepository, preview.fetchResult)
        // Three APKs make two packages, since versions 1 and 2 of org.example.a belong to one app.
        assertEquals(listOf("org.example.a", "org.example.b"), preview.apps.map { it.packageName })
        // The preview stores nothing; only addFetchedRepository writes the repository.
        assertTrue(db.getRepositoryDao().getRepositories().isEmpty())

        val repoId = repoManager.addFetchedRepository()!!
        val repo = repoManager.getRepository(repoId)!!
        assertEquals(server.address, repo.address)
        // The stored fingerprint equals the server's own form, not the upper-case one from the
        // URL.
        assertEquals(server.fingerprint, repo.fingerprint)
        assertEquals(1000L, repo.timestamp)
        val icon = db.getAppDao().getApp(repoId, "org.example.b")!!.getIcon(LocaleListCompat.getDefault())!!
        // The icon written before publishing is listed with its SHA-256 and its size of 1 byte.
        assertEquals(FileV2("/org.example.b.png", sha256(byteArrayOf(1)), 1), icon)
        assertEquals(listOf(1L, 2L), db.versionDao.getVersionsByWeight("org.example.a").map { it.versionCode }.sorted())
        // A second preview of the same address, with no fingerprint, is recognised as the stored
        // repository.
        assertEquals(FetchResult.IsExistingRepository(repoId), (preview(server.address) as Fetching).fetchResult)
    }

    @Test fun aWrongFingerprintABrokenIndexAndNoServerAreRefused() {
        server.publish(1000, "org.example.a_1")
        // The fingerprint has the right length, 64 hex digits, but the wrong value.
        assertEquals(ErrorType.INVALID_FINGERPRINT, (preview("${server.address}?fingerprint=${"ab".repeat(32)}") as AddRepoError).errorType)
        val index = server.folder.resolve(INDEX_FILE)
        // Renaming a package in the index after it was written makes it fail as an invalid index.
        Files.writeString(index, Files.readString(index).replace("org.example.a", "org.example.z"))
        assertEquals(ErrorType.INVALID_INDEX, (preview(server.address) as AddRepoError).errorType)
        // Content that is not an index at all gives the same error.
        Files.writeString(index, "<html>")
        assertEquals(ErrorType.INVALID_INDEX, (preview(server.address) as AddRepoError).errorType)
        // Nothing listening on the port, and an address without a scheme, both end as IO_ERROR.
        assertEquals(ErrorType.IO_ERROR, (preview(LocalRepoServer.deadAddress()) as AddRepoError).errorType)
        assertEquals(ErrorType.IO_ERROR, (preview("repo.example") as AddRepoError).errorType)
        // None of the refused previews stored a repository.
        assertTrue(db.getRepositoryDao().getRepositories().isEmpty())
    }

    @Test fun aNewerIndexReplacesTheAppsAndAnUnchangedOneIsKept() = runBlocking {
        server.publish(1000, "org.example.a_1")
        preview(server.address)
        val repoId = repoManager.addFetchedRepository()!!
        server.publish(2000, "org.example.b_1")
        val saved = mutableListOf<Int>()
        // The folder still holds a_1's APK, so the index of 2000 lists a and b, which matches
        // Processed(2); the callback's first argument came as 1, then 2.
        assertEquals(IndexUpdateResult.Processed(2), repoManager.applyIndex(repoManager.getRepository(repoId)!!, fetchIndex(repoId)) { n, _ -> saved += n })
        assertEquals(listOf(1, 2), saved)
        assertEquals(2000L, repoManager.getRepository(repoId)!!.timestamp)
        // The same index again, with the timestamp already stored, is reported Unchanged.
        assertEquals(IndexUpdateResult.Unchanged, repoManager.applyIndex(repoManager.getRepository(repoId)!!, fetchIndex(repoId)) { _, _ -> })
    }

    @Test fun anIndexThatFailsWhileStoredLeavesTheStoredOneAndIsTakenAgain() = runBlocking {
        server.publish(1000, "org.example.a_1")
        preview(server.address)
        val repoId = repoManager.addFetchedRepository()!!
        server.publish(2000, "org.example.b_1", "org.example.c_1")
        val index = fetchIndex(repoId)
        // The callback throws while the index is being stored, so applyIndex fails partway
        // through.
        assertTrue(runCatching { repoManager.applyIndex(repoManager.getRepository(repoId)!!, index) { _, _ -> throw IOException("disk full") } }.isFailure)
        // After the failure, the old timestamp and apps remain: a is present and b is absent.
        assertEquals(1000L, repoManager.getRepository(repoId)!!.timestamp)
        assertEquals(listOf(true, false), listOf("org.example.a", "org.example.b").map { db.getAppDao().getApp(repoId, it) != null })
        // Since the timestamp did not advance, the same bytes are applied again in full:
        // Processed(3) for a, b and c.
        assertEquals(IndexUpdateResult.Processed(3), repoManager.applyIndex(repoManager.getRepository(repoId)!!, index) { _, _ -> })
    }

    @Test fun theMirrorIsUsedWhenTheMainAddressFails() {
        server.publish(1000, "org.example.a_1")
        // Nothing answers at the main address and the mirror is live, so the fetched index must
        // equal the server's file.
        val repoId = db.getRepositoryDao().insert(InitialRepository("Local", LocalRepoServer.deadAddress(),
            listOf(server.address), "", "", 1, true))
        assertTrue(fetchIndex(repoId).contentEquals(Files.readAllBytes(server.folder.resolve(INDEX_FILE))))
    }

    @Test fun aRepositoryBehindALoginIsAddedWithItAndUpdatedWithIt() = runBlocking {
        LocalRepoServer("user:pass").use { guarded ->
            guarded.publish(1000, "org.example.a_1")
            // Without credentials, the guarded server's refusal comes out as IO_ERROR.
            assertEquals(ErrorType.IO_ERROR, (preview(guarded.address) as AddRepoError).errorType)
            // The login is given as the URL's user info.
            preview(guarded.address.replace("http://", "http://user:pass@"))
            val repo = repoManager.getRepository(repoManager.addFetchedRepository()!!)!!
            // The stored address drops the login, and the user name is kept in its own field.
            assertEquals(guarded.address to "user", repo.address to repo.username)
            // A later download carries the stored login, since the index fetch from the guarded
            // server succeeds.
            assertTrue(fetchIndex(repo.repoId).contentEquals(Files.readAllBytes(guarded.folder.resolve(INDEX_FILE))))
        }
    }

    /** The index of the repository, downloaded as the repo update does. */
    private fun fetchIndex(repoId: Long): ByteArray {
        val repo = repoManager.getRepository(repoId)!!
        // Each call downloads into a new temp file, and the index path is resolved against the
        // repository's stored address.
        val file = File.createTempFile("index", ".json")
        downloaderFactory.create(repo, repo.address.getUri(FileV2(INDEX_FILE)), FileV2(INDEX_FILE), file).download()
        return file.readBytes()
    }
}
