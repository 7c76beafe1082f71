/*
 * Builds a BackupFile from the chosen sections, encodes it with encodeBackup and writes it to a
 * content URI, while read loads a URI through a size cap and hands the text to decodeBackup for
 * checking. Restore applies repositories, favorites, settings and appearance in that order, each
 * only when the file carries it and the caller selected it. Repository restore gets its update,
 * add and skip decisions from planRepoRestore, then brings the repositories into the backup's
 * order with the moves from reorderSteps, one at a time. The result of a restore is reported both
 * as a toast and as the returned Boolean.
 */
package de.dalbevik.myzel.backup

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.core.os.LocaleListCompat
import de.dalbevik.design.theme.ThemeSettingsStore
import de.dalbevik.myzel.favorites.FavoritesManager
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.jsonObject
import mu.KotlinLogging
import org.evvero.R
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
import org.evvero.index.RepoManager
import org.evvero.repo.RepoUpdateWorker
import org.evvero.settings.SettingsManager
import org.evvero.settings.toAutoUpdateValue
import org.evvero.updates.AppUpdateWorker
import org.json.JSONObject

/**
 * Exports and restores the backup sections to/from a single backup file.
 */
public class BackupManager(
    private val context: Context,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val settingsManager: SettingsManager,
    private val favoritesManager: FavoritesManager,
) {
    private val log = KotlinLogging.logger {}
    /**
     * Restore runs here instead of in the caller's coroutine, so cancelling the caller only
     * abandons the await and the restore keeps running; the SupervisorJob keeps one failed restore
     * from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    public suspend fun export(sections: Set<BackupSection>, uri: Uri) {
        // Unselected sections stay null, and because backupJson sets explicitNulls to false they
        // are left out of the written JSON entirely.
        val backupFile = BackupFile(
            created = System.currentTimeMillis(),
            appVersion = "0.14.1",
            repositories = if (BackupSection.REPOSITORIES in sections) exportRepositories() else null,
            favorites = if (BackupSection.FAVORITES in sections) favoritesManager.favorites.value.sorted() else null,
            settings = if (BackupSection.SETTINGS in sections) {
                BackupSettings.fromPreferences(settingsManager.prefsFlow.value.asMap())
            } else null,
            appearance = if (BackupSection.APPEARANCE in sections) {
                // The theme store's export is carried over through its string form into a kotlinx
                // JsonObject so it can sit inside the serializable BackupFile.
                backupJson.parseToJsonElement(ThemeSettingsStore(context).exportBackup().toString()).jsonObject
            } else null,
        )
        val json = encodeBackup(backupFile)
        withContext(Dispatchers.IO) {
            // Mode "wt" truncates the target, so a shorter backup leaves no tail of an older file
            // behind; a null stream is turned into an IllegalStateException.
            context.contentResolver.openOutputStream(uri, "wt")?.use { outputStream ->
                outputStream.write(json.toByteArray(Charsets.UTF_8))
            } ?: throw IllegalStateException("Cannot write to $uri")
        }
    }

    private suspend fun exportRepositories(): List<BackupRepository> = withContext(Dispatchers.IO) {
        // Name and description are resolved for the device's default locales and become empty
        // strings when a repository has none.
        val locales = LocaleListCompat.getDefault()
        db.getRepositoryDao().getRepositories()
            // Archive repos are not exported.
            .filter { !it.isArchiveRepo }
            // Only repositories with a web address are exported.
            .filter { isWebAddress(it.address) }
            .map { repo ->
                BackupRepository(
                    address = repo.address,
                    certificate = repo.certificate,
                    name = repo.getName(locales) ?: "",
                    description = repo.getDescription(locales) ?: "",
                    enabled = repo.enabled,
                    userMirrors = repo.userMirrors,
                    disabledMirrors = repo.disabledMirrors,
                )
            }
    }

    public suspend fun read(uri: Uri): BackupFile = withContext(Dispatchers.IO) {
        val content = try {
            // readLimited stops at 32 MiB, and a provider that returns no stream is reported
            // through the same read error as a failed read.
            context.contentResolver.openInputStream(uri)?.use { it.readLimited() }
                ?: throw IOException("Cannot read $uri")
        } catch (e: IOException) {
            throw BackupException(R.string.myzel_backup_error_read, e)
        }
        // Rejects foreign, newer or damaged files with a BackupException.
        decodeBackup(content)
    }

    /**
     * Imports [sections] from [file] and returns whether it succeeded. [beforeAppearance] runs
     * on the main thread right before the theme settings are written.
     */
    public suspend fun restore(
        file: BackupFile,
        sections: Set<BackupSection>,
        beforeAppearance: () -> Unit,
    ): Boolean = scope.async {
        // Any exception from a section ends the restore with a toast and false; sections applied
        // before the failure are not undone.
        try {
            val skipped = restoreSections(file, sections, beforeAppearance)
            val msg = buildString {
                append(context.getString(R.string.myzel_backup_restored))
                if (skipped > 0) {
                    append(' ')
                    // The skip count is both the plural quantity and the format argument, so 2
                    // skipped repositories select the plural form and print "2".
                    append(context.resources.getQuantityString(R.plurals.myzel_backup_repos_skipped, skipped, skipped))
                }
            }
            toast(msg)
            true
        } catch (e: Exception) {
            log.error(e) { "Error restoring backup" }
            toast(context.getString(R.string.myzel_backup_error_restore))
            false
        }
    }.await()

    private suspend fun restoreSections(
        file: BackupFile,
        sections: Set<BackupSection>,
        beforeAppearance: () -> Unit,
    ): Int {
        var repositoriesToSkip = 0

        file.repositories?.let { repositories ->
            if (BackupSection.REPOSITORIES in sections) {
                repositoriesToSkip = restoreRepositories(repositories)
                RepoUpdateWorker.updateNow(context)
            }
        }
        file.favorites?.let { favorites ->
            if (BackupSection.FAVORITES in sections) {
                // Favorites from the backup are added to the current ones instead of replacing
                // them.
                favoritesManager.replaceAll(favoritesManager.favorites.value + favorites)
            }
        }
        file.settings?.let { settings ->
            if (BackupSection.SETTINGS in sections) restoreSettings(settings)
        }
        file.appearance?.let { appearance ->
            if (BackupSection.APPEARANCE in sections) {
                // The callback runs on the main thread and finishes before the theme import
                // starts.
                withContext(Dispatchers.Main) { beforeAppearance() }
                // The appearance object is turned back into an org.json JSONObject through its
                // string form, mirroring how export built it.
                ThemeSettingsStore(context).importBackup(JSONObject(appearance.toString()))
            }
        }
        return repositoriesToSkip
    }

    /**
     * Restores the given repositories and returns the number of skipped ones.
     */
    private suspend fun restoreRepositories(backupRepositories: List<BackupRepository>): Int {
        val repositoryDao = db.getRepositoryDao()
        // Archive repositories are hidden from planning, so a backup entry can never be matched to
        // one and update it.
        val existingRepos = repositoryDao.getRepositories()
            // Archive repos are left alone.
            .filter { !it.isArchiveRepo }
            .map { ExistingRepo(it.repoId, it.address, it.certificate) }

        val plan = planRepoRestore(backupRepositories, existingRepos)
        // Skipped entries produce no id here, so repoIds holds only the restored repositories, in
        // backup order, and serves as the target order below.
        val repoIds = plan.steps.map { step ->
            val backupRepo = step.entry
            val repoId = when (step) {
                is RepoStep.Update -> {
                    // Only apply the enabled flag; address and certificate stay as they are.
                    repoManager.setRepositoryEnabled(step.repoId, backupRepo.enabled)
                    // An updated repository keeps its existing id; only its enabled flag changes
                    // here.
                    step.repoId
                }

                is RepoStep.Add -> {
                    // The id returned by the insert identifies the new repository for the mirror
                    // updates and the reordering.
                    repositoryDao.insert(
                        InitialRepository(
                            // Fall back to the address when the name is blank.
                            name = backupRepo.name.ifBlank { backupRepo.address },
                            address = backupRepo.address,
                            description = backupRepo.description,
                            certificate = backupRepo.certificate,
                            version = 1L,
                            enabled = backupRepo.enabled,
                        )
                    )
                }
            }
            // Both mirror lists of every updated or added repository are overwritten with the
            // backup's lists.
            repositoryDao.updateUserMirrors(repoId, backupRepo.userMirrors)
            repositoryDao.updateDisabledMirrors(repoId, backupRepo.disabledMirrors)
            repoId
        }

        reorder(repoIds)

        return plan.skipped.size
    }

    /**
     * Reorders the repositories to [targetOrder] using [RepoManager.reorderRepositories], one
     * swap at a time. Stops when a repository is missing or a swap times out.
     */
    private suspend fun reorder(targetOrder: List<Long>) {
        val repositoryDao = db.getRepositoryDao()
        // The archive repo is never part of the backup.
        val currentOrder = repositoryDao.getRepositories()
            .filter { !it.isArchiveRepo }
            .map { it.repoId }

        // Example: current order [1, 2, 3] and target [3, 1] give the full target [3, 1, 2], which
        // needs one move (3 to 1) and leaves [3, 1, 2].
        for ((fromId, toId) in reorderSteps(currentOrder, targetOrder)) {
            // A repository that disappeared ends the reordering; moves already made stay in place.
            val fromRepo = repositoryDao.getRepository(fromId) ?: return
            val toRepo = repositoryDao.getRepository(toId) ?: return
            repoManager.reorderRepositories(fromRepo, toRepo)
            // Wait until the moved repository has the target's weight.
            val completed = withTimeoutOrNull(5_000) {
                // toRepo.weight was read before the move, so the loop polls every 20 ms until the
                // moved repository holds the target's old weight, and the next move starts from
                // the order this one produced.
                while (repositoryDao.getRepository(fromId)?.weight != toRepo.weight) {
                    delay(20)
                }
            }
            // A timeout drops the remaining moves and leaves the order only partly restored.
            if (completed == null) {
                log.warn { "Reordering repository $fromId timed out, keeping the rest of the order" }
                return
            }
        }
    }

    private suspend fun restoreSettings(settings: BackupSettings) {
        val preferences = settings.toPreferences()
        // Write all preferences in a single atomic update of the preferences flow.
        withContext(Dispatchers.Main) {
            // Keys from the backup overwrite their current values, and preferences absent from the
            // backup are kept.
            settingsManager.prefsFlow.update { prefs ->
                prefs.toMutablePreferences().also { mutablePrefs ->
                    preferences.forEach { (key, value) -> mutablePrefs[key] = value }
                }
            }
        }
        // Apply these settings explicitly as well.
        settings.keepInstallHistory?.let { settingsManager.useInstallHistory = it }
        settings.showSearchKeyboard?.let { settingsManager.showSearchKeyboard = it }
        // Each background worker is scheduled or cancelled according to the restored value; a null
        // value leaves its schedule as it is.
        settings.repoAutoUpdates?.let { RepoUpdateWorker.scheduleOrCancel(context, it.toAutoUpdateValue()) }
        settings.appAutoUpdates?.let { AppUpdateWorker.scheduleOrCancel(context, it.toAutoUpdateValue()) }
    }

    private suspend fun toast(message: String) {
        withContext(Dispatchers.Main) {
            // Toasts must be shown from the main thread, and restore calls this from the IO scope.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    public companion object

}

/** Reads the stream as UTF-8 text; a file larger than 32 MiB is rejected, not read completely. */
internal fun InputStream.readLimited(): String {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var read: Int
    while (read(buffer).also { read = it } >= 0) {
        out.write(buffer, 0, read)
        // The size is checked after every chunk, so reading stops within one buffer past 32 MiB
        // and the oversized input is reported as not being a backup.
        if (out.size() > 32L * 1024 * 1024) throw BackupException(R.string.myzel_backup_error_not_a_backup)
    }
    return out.toString(Charsets.UTF_8.name())
}

/**
 * Both counts are 0 when the file carries no such section.
 */
val BackupFile.repositoryCount: Int get() = repositories?.size ?: 0
val BackupFile.favoriteCount: Int get() = favorites?.size ?: 0
