package org.evvero.repo

import android.content.Context
import de.dalbevik.myzel.repo.RepoUpdateBoard
import de.dalbevik.myzel.repo.RepoUpdateRun
import de.dalbevik.myzel.repo.inUpdateOrder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import org.evvero.NotificationManager
import org.evvero.database.FDroidDatabase
import org.evvero.database.Repository
import org.evvero.download.DownloaderFactory
import org.evvero.download.getUri
import org.evvero.index.INDEX_FILE
import org.evvero.index.IndexUpdateResult
import org.evvero.index.RepoManager
import org.evvero.index.v2.FileV2
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager

/**
 * Updates the indexes of the enabled repositories, one after the other (the large ones last), and
 * reports each repository's progress and outcome through [updateRun].
 */
class RepoUpdateManager(
    private val context: Context,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val updatesManager: UpdatesManager,
    private val settingsManager: SettingsManager,
    private val downloaderFactory: DownloaderFactory,
    private val notificationManager: NotificationManager,
) {
    private val log = KotlinLogging.logger {}
    private val mutex = Mutex()
    private val board = RepoUpdateBoard()

    private val _isUpdating = MutableStateFlow(false)
    val isUpdating: StateFlow<Boolean> = _isUpdating.asStateFlow()

    /** The last batch run, for the update board; null before the first. */
    internal val updateRun: StateFlow<RepoUpdateRun?> = board.run

    /** Updates all enabled repositories; loads the app updates again when an index changed. */
    suspend fun updateRepos() = mutex.withLock {
        withContext(Dispatchers.IO) {
            val repos = inUpdateOrder(repoManager.repositories.filter { it.enabled })
            _isUpdating.value = true
            board.start(repos.map { it.repoId })
            val changed = try {
                repos.map { updateRepo(it) }.any { it is IndexUpdateResult.Processed }
            } finally {
                board.finish()
                _isUpdating.value = false
            }
            if (changed) updatesManager.loadUpdates()
        }
    }

    private fun updateRepo(repo: Repository): IndexUpdateResult {
        val id = repo.repoId
        board.checking(id)
        val file = File.createTempFile("index-$id-", ".json", context.cacheDir)
        val result = try {
            val indexFile = FileV2(INDEX_FILE)
            val downloader = downloaderFactory.create(repo, repo.address.getUri(indexFile), indexFile, file)
            downloader.setListener { bytesRead, totalBytes -> board.loading(id, bytesRead, totalBytes) }
            downloader.download()
            board.loaded(id)
            repoManager.applyIndex(repo, file.readBytes()) { apps, totalApps -> board.saving(id, apps, totalApps) }
        } catch (e: Exception) {
            log.warn(e) { "Update of repository ${repo.address} failed" }
            repoManager.setLastError(id, e.message ?: e.toString())
            IndexUpdateResult.Error(e)
        } finally {
            file.delete()
        }
        board.done(id, result)
        return result
    }
}
