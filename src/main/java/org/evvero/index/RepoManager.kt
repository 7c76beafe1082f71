/*
 * Manages the repositories stored in the database and the steps of adding a new one. A preview
 * fetches and verifies a signed index through HttpManager, keeps it in fetched and fetchedLogin,
 * and publishes the result in addRepoState. addFetchedRepository then uses that saved index, so it
 * must follow a successful fetchRepositoryPreview, and abortAddingRepository discards the saved
 * index. Updates arrive through applyIndex. Both paths end in storeIndex, which rewrites the
 * repository row and replaces its apps and versions in one transaction.
 */
package org.evvero.index

import android.content.ContentValues
import android.content.Context
import android.os.UserManager
import java.io.IOException
import java.net.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.evvero.database.AppMetadata
import org.evvero.database.AppVersion
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
import org.evvero.database.MinimalApp
import org.evvero.database.Repository
import org.evvero.database.best
import org.evvero.database.toJson
import org.evvero.download.DownloadRequest
import org.evvero.download.DownloaderFactory
import org.evvero.download.HttpManager
import org.evvero.download.Mirror
import org.evvero.index.v2.FileV2
import org.evvero.index.v2.PackageVersion
import org.evvero.index.v2.toColumn
import androidx.core.os.LocaleListCompat
import org.evvero.repo.AddRepoError
import org.evvero.repo.AddRepoError.ErrorType
import org.evvero.repo.AddRepoState
import org.evvero.repo.Added
import org.evvero.repo.Adding
import org.evvero.repo.FetchResult
import org.evvero.repo.Fetching
import org.evvero.repo.None

/**
 * The repositories: their list and settings, and adding one from its address after a preview.
 * It also stores the index of a repository ([applyIndex]), which the repo update fetches.
 * [isCompatible] tells whether a version runs on this device.
 */
class RepoManager(
    private val context: Context,
    private val db: FDroidDatabase,
    private val downloaderFactory: DownloaderFactory,
    private val httpManager: HttpManager,
    private val isCompatible: (PackageVersion) -> Boolean,
) {
    private val log = KotlinLogging.logger {}
    private val dao = db.getRepositoryDao()
    /**
     * This scope only hosts the eager sharing of repositoriesState, on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The value is null until the first query result arrives, so null means not loaded yet rather
     * than no repositories. Eagerly keeps the value updated even when nothing collects it.
     */
    val repositoriesState: StateFlow<List<Repository>?> =
        db.observe { dao.getRepositories() }.stateIn(scope, SharingStarted.Eagerly, null)

    /** The repositories, heaviest first. */
    val repositories: List<Repository> get() = dao.getRepositories()

    fun getRepository(repoId: Long): Repository? = dao.getRepository(repoId)

    fun setRepositoryEnabled(repoId: Long, enabled: Boolean) = update(repoId, ContentValues().apply {
        put("enabled", enabled)
    })

    /**
     * Versions and apps are deleted before the repository row, in this order.
     */
    fun deleteRepository(repoId: Long) = db.write { sql ->
        listOf("versions", "apps", "repositories").forEach { sql.delete(it, "repoId = ?", arrayOf("$repoId")) }
    }

    /** Moves [from] to the place of [to] in the order of the repositories. */
    fun reorderRepositories(from: Repository, to: Repository) {
        // Example: with the order A, B, C, moving C onto A gives target 0; removing C leaves A, B,
        // and inserting gives C, A, B. The target is taken before removal, so moving A onto C
        // gives target 2 and the order B, C, A, which puts A after C.
        val order = repositories.map { it.repoId }.toMutableList()
        val target = order.indexOf(to.repoId)
        // If from or to is not found, the order is left unchanged.
        if (!order.remove(from.repoId) || target < 0) return
        order.add(target, from.repoId)
        // Every repository's weight is rewritten, from the highest down: three repositories get 3,
        // 2 and 1, which matches the heaviest-first order of repositories.
        db.write { sql ->
            order.forEachIndexed { i, repoId ->
                sql.update("repositories", ContentValues().apply { put("weight", order.size - i) }, "repoId = ?", arrayOf("$repoId"))
            }
        }
    }

    fun setMirrorEnabled(repoId: Long, mirror: Mirror, enabled: Boolean) {
        val repo = getRepository(repoId) ?: return
        // The mirror is first removed from the disabled list, so repeating either call never lists
        // it twice.
        val disabled = repo.disabledMirrors - mirror.baseUrl
        dao.updateDisabledMirrors(repoId, if (enabled) disabled else disabled + mirror.baseUrl)
    }

    fun deleteUserMirror(repoId: Long, mirror: Mirror) {
        val repo = getRepository(repoId) ?: return
        // The mirror is removed from both lists, so a user mirror that is added again later does
        // not come back disabled.
        dao.updateUserMirrors(repoId, repo.userMirrors - mirror.baseUrl)
        dao.updateDisabledMirrors(repoId, repo.disabledMirrors - mirror.baseUrl)
    }

    /** Sets the basic-auth login that the repository's downloads use. */
    fun updateUsernameAndPassword(repoId: Long, username: String, password: String) =
        update(repoId, ContentValues().apply {
            // setArchiveRepoEnabled sends the stored pair as the login when it fetches the
            // archive.
            put("username", username)
            put("password", password)
        })

    /**
     * The state goes from None to Fetching with no results, then to Fetching with the result or to
     * AddRepoError, then to Adding and Added.
     */
    private val _addRepoState = MutableStateFlow<AddRepoState>(None)
    val addRepoState: StateFlow<AddRepoState> = _addRepoState.asStateFlow()
    /**
     * These hold the parsed index and login of the last preview, which addRepoState does not
     * carry. Each preview resets them, and so does abortAddingRepository.
     */
    private var fetched: IndexV2? = null
    private var fetchedLogin: Pair<String, String>? = null

    /**
     * Fetches the index at [url] for a preview in [addRepoState]. A "fingerprint" parameter of the
     * address must be the fingerprint of the index's signer; a login in it ("user:password@") is
     * the repository's basic-auth login.
     */
    suspend fun fetchRepositoryPreview(url: String, proxy: Proxy?): Unit = withContext(Dispatchers.IO) {
        // Clearing first means a failed preview cannot leave an older index for
        // addFetchedRepository to store.
        fetched = null
        val httpUrl = url.trim().toHttpUrlOrNull()
        // An address with "user:pw@" gives the login pair (user, pw). An empty user name means no
        // login, even when a password is given.
        fetchedLogin = httpUrl?.takeIf { it.username.isNotEmpty() }?.let { it.username to it.password }
        // httpUrl is non-null here because a login is only found on an address that parsed. The
        // rebuilt address leaves the credentials out of the address that is shown and stored.
        val withoutLogin = if (fetchedLogin == null) url else httpUrl!!.newBuilder().username("").password("").build().toString()
        // Example: ".../repo/index-signed.json?fingerprint=AB" becomes ".../repo". The query, the
        // index file name and the trailing slashes are cut.
        val address = withoutLogin.substringBefore('?').trim().removeSuffix("/").removeSuffix("/$INDEX_FILE").removeSuffix("/")
        // The fingerprint is read from the raw url. Without the parameter it is null, and
        // parseSignedIndex then accepts any signer.
        val fingerprint = url.substringAfter('?', "").split('&')
            .firstOrNull { it.startsWith("fingerprint=") }?.substringAfter('=')
        // The address is shown as being fetched before any checks or network work.
        _addRepoState.value = Fetching(address, null, emptyList(), null)
        val userManager = context.getSystemService(UserManager::class.java)
        _addRepoState.value = when {
            // A device policy against unknown sources blocks adding any repository before anything
            // is fetched.
            userManager!!.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES) ->
                AddRepoError(ErrorType.UNKNOWN_SOURCES_DISALLOWED)
            // An archive address is refused here. Archives are added through
            // setArchiveRepoEnabled, which requires the main repository's fingerprint.
            address.endsWith("/archive") -> AddRepoError(ErrorType.IS_ARCHIVE_REPO)
            else -> try {
                val index = fetchIndex(address, fingerprint, proxy, fetchedLogin)
                fetched = index
                // receivedRepo takes the address the index names for itself, so a repository added
                // through a mirror is stored under its own address.
                Fetching(
                    fetchUrl = address,
                    receivedRepo = index.toRepository(index.repo.address?.trimEnd('/') ?: address),
                    apps = index.packages.map { PreviewApp(it.packageName, it.name.best(locales), it.summary.best(locales), it.icon) },
                    fetchResult = fetchResult(index, address),
                    done = true,
                )
            } catch (e: SigningException) {
                // The index is validly signed, but by another certificate than the fingerprint in
                // the address names.
                AddRepoError(ErrorType.INVALID_FINGERPRINT, e)
            } catch (e: IndexFormatException) {
                // The index is not JSON, the certificate is not hex, the content is incomplete, or
                // the signature does not verify.
                AddRepoError(ErrorType.INVALID_INDEX, e)
            } catch (e: IOException) {
                // Every address failed, or the body could not be read.
                AddRepoError(ErrorType.IO_ERROR, e)
            }
        }
    }

    /** Adds the repository or mirror of the last preview and stores its index; returns the repository's id. */
    suspend fun addFetchedRepository(): Long? = withContext(Dispatchers.IO) {
        // Each guard returns null, and the state stays as it was, unless there is a finished
        // preview, a saved index and a received repository.
        val preview = _addRepoState.value as? Fetching ?: return@withContext null
        val index = fetched ?: return@withContext null
        val repo = preview.receivedRepo ?: return@withContext null
        _addRepoState.value = Adding
        // Example: previewing another address of a stored repository with the same certificate
        // gives IsNewMirror. That case only appends the address to the repository's user mirrors,
        // and the new index is not stored.
        val repoId = when (val result = preview.fetchResult) {
            is FetchResult.IsNewMirror -> result.existingRepoId.also { id ->
                dao.updateUserMirrors(id, getRepository(id)!!.userMirrors + preview.fetchUrl)
            }
            is FetchResult.IsExistingRepository -> result.existingRepoId
            is FetchResult.IsExistingMirror -> result.existingRepoId
            // A preview without a fetch result is treated as a new repository and inserted.
            FetchResult.IsNewRepository, FetchResult.IsNewRepoAndNewMirror, null -> {
                // The name and description use the best match for the device locales, or empty
                // text when none matches.
                val id = dao.insert(InitialRepository(repo.getName(locales) ?: "", repo.address, index.repo.mirrors,
                    repo.getDescription(locales) ?: "", index.certificate, 1, true))
                // The fetched address differs from the one the index names, so the fetched one is
                // kept as a user mirror.
                if (result == FetchResult.IsNewRepoAndNewMirror) dao.updateUserMirrors(id, listOf(preview.fetchUrl))
                // The login from the previewed address is stored only for a new repository;
                // existing repositories keep theirs.
                fetchedLogin?.let { (username, password) -> updateUsernameAndPassword(id, username, password) }
                // The progress callback does nothing here.
                storeIndex(id, index) { _, _ -> }
                id
            }
        }
        // Added carries the row as read back after all the writes above.
        _addRepoState.value = Added(getRepository(repoId)!!)
        repoId
    }

    /**
     * After this, addFetchedRepository returns null until another preview succeeds.
     */
    fun abortAddingRepository() {
        fetched = null
        fetchedLogin = null
        _addRepoState.value = None
    }

    /**
     * Turns the archive of [repository] (its address with "/archive" for "/repo") on or off. The
     * archive is added on first use; it must be signed like the repository.
     */
    suspend fun setArchiveRepoEnabled(repository: Repository, enabled: Boolean, proxy: Proxy?) = withContext(Dispatchers.IO) {
        // An archive that was already added is only switched on or off. Disabling an archive that
        // was never added does nothing and fetches nothing.
        val archive = getArchiveRepository(repository)
        if (archive != null) return@withContext setRepositoryEnabled(archive.repoId, enabled)
        if (!enabled) return@withContext
        val address = archiveAddress(repository)
        // The archive must be signed by the main repository's certificate and is fetched with its
        // login. A username without a stored password sends an empty password. Fetch and signing
        // failures reach the caller.
        val index = fetchIndex(address, repository.fingerprint, proxy, repository.username?.let { it to (repository.password ?: "") })
        // The name falls back to the archive's address when no name matches the locales.
        val repoId = dao.insert(InitialRepository(index.repo.name.best(locales) ?: address, address,
            index.repo.mirrors, "", index.certificate, 1, true))
        storeIndex(repoId, index) { _, _ -> }
    }

    /** The archive of [repository], once it was added. */
    fun getArchiveRepository(repository: Repository): Repository? =
        repositories.firstOrNull { it.address.trimEnd('/') == archiveAddress(repository) }

    /**
     * Example: ".../fdroid/repo/" becomes ".../fdroid/archive". An address that does not end in
     * "/repo" just gets "/archive" appended.
     */
    private fun archiveAddress(repository: Repository) = repository.address.trimEnd('/').removeSuffix("/repo") + "/archive"

    /**
     * Stores the index that [bytes] hold for [repo], if it is signed by the repository's
     * certificate and newer than the stored one. [onSaving] hears of each app stored.
     */
    fun applyIndex(repo: Repository, bytes: ByteArray, onSaving: (apps: Int, totalApps: Int) -> Unit): IndexUpdateResult {
        // A repository with an empty certificate accepts any signer. storeIndex then stores the
        // index's certificate, and later updates must match it.
        val index = parseSignedIndex(bytes, repo.fingerprint.takeIf { repo.certificate.isNotEmpty() })
        // An index with the same or an older timestamp is not stored. The check still counts as a
        // successful update and clears the error state.
        if (index.repo.timestamp <= repo.timestamp) {
            update(repo.repoId, ContentValues().apply {
                put("lastUpdated", System.currentTimeMillis())
                putNull("lastError")
                put("errorCount", 0)
            })
            return IndexUpdateResult.Unchanged
        }
        storeIndex(repo.repoId, index, onSaving)
        return IndexUpdateResult.Processed(index.packages.size)
    }

    /** Notes why the last update of the repository failed, and counts the failure. */
    fun setLastError(repoId: Long, error: String) = db.write {
        // errorCount is incremented in SQL, so the row does not have to be read first.
        it.execSQL("UPDATE repositories SET lastError = ?, errorCount = errorCount + 1 WHERE repoId = ?", arrayOf<Any>(error, repoId))
    }

    private fun fetchIndex(address: String, fingerprint: String?, proxy: Proxy?, login: Pair<String, String>?): IndexV2 {
        // The index is fetched from this one address only, because its mirrors are not known until
        // the index is read.
        val request = DownloadRequest(FileV2(INDEX_FILE), listOf(Mirror(address)), proxy, login?.first, login?.second)
        val bytes = httpManager.get(request) { body, _ ->
            body.readBytes()
        }
        return parseSignedIndex(bytes, fingerprint)
    }

    private fun fetchResult(index: IndexV2, url: String): FetchResult {
        // The same certificate means the same repository. Archives are skipped because they share
        // the main repository's certificate.
        val existing = repositories.firstOrNull { it.certificate == index.certificate && !it.isArchiveRepo }
        val canonical = index.repo.address?.trimEnd('/') ?: url
        // Example: with a stored repository at A that lists mirror M, previewing M gives
        // IsExistingMirror and previewing a new address N gives IsNewMirror. With no match, an
        // index that names an address other than the fetched one gives IsNewRepoAndNewMirror.
        return when {
            existing == null && canonical != url -> FetchResult.IsNewRepoAndNewMirror
            existing == null -> FetchResult.IsNewRepository
            // Both sides are compared without a trailing slash, and the preview's cleaning has
            // already removed it from url.
            existing.address.trimEnd('/') == url -> FetchResult.IsExistingRepository(existing.repoId)
            url in (existing.mirrors + existing.userMirrors).map { it.trimEnd('/') } ->
                FetchResult.IsExistingMirror(existing.repoId)
            else -> FetchResult.IsNewMirror(existing.repoId)
        }
    }

    private fun storeIndex(repoId: Long, index: IndexV2, onSaving: (Int, Int) -> Unit) {
        // One transaction: an index that fails partway leaves the stored one, timestamp and apps, as it was.
        db.write { it.beginTransaction() }
        try {
            update(repoId, ContentValues().apply {
                put("name", index.repo.name.toJson())
                put("description", index.repo.description.toJson())
                put("certificate", index.certificate)
                // The stored timestamp rises only here, so a later applyIndex with the same index
                // reports Unchanged.
                put("timestamp", index.repo.timestamp)
                put("lastUpdated", System.currentTimeMillis())
                putNull("lastError")
                put("errorCount", 0)
                put("mirrors", index.repo.mirrors.toJson())
                put("icon", index.repo.icon.toColumn())
            })
            // The repository's apps and versions are replaced, not merged, so apps missing from
            // the new index disappear.
            db.write { sql -> listOf("versions", "apps").forEach { sql.delete(it, "repoId = ?", arrayOf("$repoId")) } }
            index.packages.forEachIndexed { i, p ->
                db.getAppDao().insert(AppMetadata(repoId, p.packageName, p.added, p.lastUpdated, p.name, p.summary, icon = p.icon,
                    description = p.description, texts = p.texts, donate = p.donate, screenshots = p.screenshots,
                    categories = p.categories))
                // Compatibility is decided for each version when it is stored, through
                // isCompatible.
                p.versions.forEach { v ->
                    db.versionDao.insert(AppVersion(repoId, p.packageName, v.versionCode, v.versionName, v.added,
                        isCompatible(v), featureNames = v.packageManifest.featureNames ?: emptyList(), file = v.file,
                        signer = v.signer, minSdkVersion = v.packageManifest.minSdkVersion))
                }
                // Progress counts apps, from 1 up to the number of packages; versions are not
                // counted.
                onSaving(i + 1, index.packages.size)
            }
            db.write { it.setTransactionSuccessful() }
        } finally {
            db.write { it.endTransaction() }
        }
        log.info { "Stored index of repository $repoId: ${index.packages.size} apps" }
    }

    private fun update(repoId: Long, values: ContentValues) {
        db.write { it.update("repositories", values, "repoId = ?", arrayOf("$repoId")) }
    }

    /**
     * This builds a preview row that is not stored yet, with id and weight 0, no login and no user
     * mirrors.
     */
    private fun IndexV2.toRepository(address: String) = Repository(
        repoId = 0, address = address, name = repo.name, description = repo.description,
        certificate = certificate, timestamp = repo.timestamp, lastUpdated = null, lastError = null,
        enabled = true, weight = 0, username = null, mirrors = repo.mirrors, userMirrors = emptyList(),
        disabledMirrors = emptyList(), icon = repo.icon,
    )

    /**
     * The locales are read on each use, so a change of the device locales shows in later previews
     * and inserts.
     */
    private val locales get() = LocaleListCompat.getDefault()

    /**
     * Gives the preview list the MinimalApp shape; its icon is the same for every locale.
     */
    private data class PreviewApp(
        override val packageName: String,
        override val name: String?,
        override val summary: String?,
        private val icon: FileV2?,
    ) : MinimalApp {
        override fun getIcon(locales: LocaleListCompat): FileV2? = icon
    }
}
