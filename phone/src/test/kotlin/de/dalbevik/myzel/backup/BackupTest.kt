/*
 * Tests exporting, reading and restoring backups through the app graph's database, repository
 * manager, favourites manager and backup manager. Robolectric's content-resolver shadow serves a
 * content Uri from a file in filesDir. The first test exports repositories and favourites, removes
 * both, reads the file back and restores only repositories. The second test writes malformed JSON
 * to the same file and checks which string resource each refusal carries. restore runs the
 * manager's restore off the test thread and waits for its result.
 */
package de.dalbevik.myzel.backup

import android.net.Uri
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.evvero.R
import org.evvero.database.InitialRepository
import org.evvero.install.eventually
import org.evvero.GraphTestApp
import org.evvero.appGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class)
class BackupTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = appGraph().db()
    private val repoManager = appGraph().repoManager()
    private val favorites = appGraph().favoritesManager()
    private val manager = appGraph().backupManager()
    private val file = File(context.filesDir, "backup.json")
    private val uri = Uri.parse("content://documents/backup.json")

    // the document provider the user picks reads and writes the file
    @Before fun provideFile() {
        // Both suppliers open the same file, so whatever export writes to the Uri is what read
        // gets later. Each stream is opened anew on each request.
        shadowOf(context.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
    }

    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun restore(backup: BackupFile, sections: Set<BackupSection>): Boolean {
        // the restore switches to the main thread, which the test's thread idles
        val done = GlobalScope.async { manager.restore(backup, sections) {} }
        // The lambda given to eventually yields null until the async job has completed and yields
        // its Boolean result after that.
        return eventually { if (done.isCompleted) done.getCompleted() else null }
    }

    @Test fun anExportedBackupRestoresTheChosenSectionsOnly() = runBlocking {
        // WorkManager.initialize throws if WorkManager is already initialized in this process, and
        // runCatching ignores that so the test proceeds either way.
        runCatching { WorkManager.initialize(context, Configuration.Builder().build()) }
        val repoId = db.getRepositoryDao().insert(InitialRepository("Example", "https://example.org/repo", emptyList(), "", "3082ab", 1, false))
        db.getRepositoryDao().updateUserMirrors(repoId, listOf("https://mirror.example.org/repo"))
        favorites.toggle("org.example.app")
        // Both sections go into the file, which is written through the output supplier registered
        // above.
        manager.export(setOf(BackupSection.REPOSITORIES, BackupSection.FAVORITES), uri)

        repoManager.deleteRepository(repoId)
        favorites.replaceAll(emptySet())
        val backup = manager.read(uri)
        // The backup reports both exported sections, in this order.
        assertEquals(listOf(BackupSection.REPOSITORIES, BackupSection.FAVORITES), backup.sections)
        // Only REPOSITORIES is chosen, so the favourites held in the file must not come back.
        assertTrue(restore(backup, setOf(BackupSection.REPOSITORIES)))
        val repo = repoManager.repositories.single()
        assertEquals("https://example.org/repo" to false, repo.address to repo.enabled)
        assertEquals(listOf("https://mirror.example.org/repo"), repo.userMirrors)
        // Favourites stay empty even though the backup contains one, because FAVORITES was left
        // out of the restore.
        assertEquals(emptySet<String>(), favorites.favorites.value)
    }

    @Test fun foreignNewerAndDamagedBackupsAreRefusedWithTheirMessage() = runBlocking {
        // Each JSON text maps to the message its refusal must carry. A non-object, or a format
        // that is not the plain name, counts as not a backup. A non-string version, or a
        // repository entry with only a certificate, counts as damaged. A version of "2" counts as
        // newer.
        val cases = mapOf(
            """[1]""" to R.string.myzel_backup_error_not_a_backup,
            """{"format":{"name":"de.dalbevik.myzel.backup"}}""" to R.string.myzel_backup_error_not_a_backup,
            """{"format":"de.dalbevik.myzel.backup","version":[1]}""" to R.string.myzel_backup_error_damaged,
            """{"format":"de.dalbevik.myzel.backup","version":"2"}""" to R.string.myzel_backup_error_newer_version,
            """{"format":"de.dalbevik.myzel.backup","repositories":[{"certificate":"ab"}]}""" to R.string.myzel_backup_error_damaged,
        )
        for ((content, message) in cases) {
            file.writeText(content)
            val refused = runCatching { manager.read(uri) }.exceptionOrNull()
            // The content is the assertion message, so a failure names its case. The cast fails
            // the test if read threw some other exception or threw nothing.
            assertEquals(content, message, (refused as BackupException).messageRes)
        }
    }
}
