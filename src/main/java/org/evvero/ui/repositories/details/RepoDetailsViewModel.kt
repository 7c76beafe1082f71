/*
 * Builds the repository page's state by combining five flows into one RepoDetailsModel: the
 * repository list, this repository's app count, whether an update runs, the archive switch in
 * progress and the network. The model is computed on IO and shared while the screen collects it.
 * The user's actions go out as fire-and-forget coroutines in ioScope, and the model sees their
 * effect only when those source flows emit again. Only the archive switch keeps local state,
 * archiveLoading, which holds the archive at LOADING until its call ends.
 */
package org.evvero.ui.repositories.details

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.evvero.database.FDroidDatabase
import org.evvero.database.Repository
import org.evvero.download.DnsCache
import org.evvero.download.Mirror
import org.evvero.download.NetworkMonitor
import org.evvero.download.NetworkState
import org.evvero.index.RepoManager
import org.evvero.repo.RepoUpdateManager
import org.evvero.repo.RepoUpdateProgress
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager
import java.net.Proxy

/**
 * UNKNOWN when the repository or its archive is not found, LOADING while a switch runs; LOADING is
 * chosen before the archive's stored flag is looked at.
 */
enum class ArchiveState { UNKNOWN, LOADING, ENABLED, DISABLED }

/** A mirror that the repository's index names. */
data class OfficialMirrorItem(val mirror: Mirror, val emoji: String, val isEnabled: Boolean) {
    val url: String get() = mirror.baseUrl
}

/** A mirror that the user added. */
data class UserMirrorItem(val mirror: Mirror, val isEnabled: Boolean) {
    val url: String get() = mirror.baseUrl

    /** Shares the mirror's address with the repository's fingerprint, so others can add it. */
    fun share(context: Context, fingerprint: String) {
        // The text has the same address?fingerprint= form as the QR code. FLAG_ACTIVITY_NEW_TASK
        // lets the chooser start from a context that is not an activity.
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "$url?fingerprint=$fingerprint")
            .setType("text/plain")
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

data class RepoDetailsModel(
    val repo: Repository?,
    val numberApps: Int?,
    val updateState: RepoUpdateProgress?,
    val archiveState: ArchiveState,
    val officialMirrors: List<OfficialMirrorItem>,
    val userMirrors: List<UserMirrorItem>,
    val networkState: NetworkState,
    val proxy: Proxy?,
) {
    /**
     * The first official item is the repository's own address, so a list of one holds no other
     * mirror. For example, an address with one distinct mirror gives 2 items, and the section
     * shows.
     */
    val showOfficialMirrors: Boolean get() = officialMirrors.size > 1
    val showUserMirrors: Boolean get() = userMirrors.isNotEmpty()
}

/**
 * Everything the page can ask for; the view model implements each of them by launching work and
 * returning at once.
 */
interface RepoDetailsActions {
    fun setMirrorEnabled(mirror: Mirror, enabled: Boolean)
    fun deleteUserMirror(mirror: Mirror)
    fun setArchiveRepoEnabled(enabled: Boolean)
    fun updateUsernameAndPassword(username: String, password: String)
    fun deleteRepository()
}

interface RepoDetailsInfo {
    val model: RepoDetailsModel
    val actions: RepoDetailsActions
}

/** One repository: its mirrors, its archive, its login and how many apps it offers. */
@Suppress("UNUSED_PARAMETER")
class RepoDetailsViewModel(
    app: Application,
    private val repoId: Long,
    networkMonitor: NetworkMonitor,
    db: FDroidDatabase,
    private val repoManager: RepoManager,
    updatesManager: UpdatesManager,
    repoUpdateManager: RepoUpdateManager,
    private val settingsManager: SettingsManager,
    dnsCache: DnsCache,
    onboardingManager: OnboardingManager,
    private val ioScope: CoroutineScope,
) : AndroidViewModel(app), RepoDetailsActions {

    /**
     * The repository id comes from the caller, so the view model is created through this factory
     * with that id.
     */
    interface Factory {
        fun create(repoId: Long): RepoDetailsViewModel
    }

    /**
     * Re-runs the count each time db.observe emits. COUNT(*) returns exactly one row, so first()
     * takes that row's number.
     */
    private val numberApps = db.observe {
        db.query("SELECT COUNT(*) FROM apps WHERE repoId = ?", repoId) { it.getInt(0) }.first()
    }

    /** True while the archive is being switched. */
    private val archiveLoading = MutableStateFlow(false)

    /**
     * A new value from any of the five sources rebuilds the whole model. stateIn starts with null
     * and keeps the upstream running for 5 seconds after the last collector leaves, so a short gap
     * does not restart it.
     */
    val model: StateFlow<RepoDetailsModel?> = combine(
        repoManager.repositoriesState,
        numberApps,
        repoUpdateManager.isUpdating,
        archiveLoading,
        networkMonitor.networkState,
    ) { repos, count, isUpdating, loading, networkState ->
        val repo = repos?.find { it.repoId == repoId }
        // Looked up again on every emission; null when no archive is paired with this repository,
        // which shows as UNKNOWN.
        val archive = repo?.let { repoManager.getArchiveRepository(it) }
        // updateState reports progress 0 whenever any update runs and this repository is enabled.
        // Official mirrors put the address first and drop duplicates: address a with mirrors [a,
        // b] gives [a, b]. A mirror is enabled unless its URL is in disabledMirrors.
        RepoDetailsModel(
            repo = repo,
            numberApps = count,
            updateState = if (isUpdating && repo?.enabled == true) RepoUpdateProgress(repoId, true, 0f) else null,
            archiveState = when {
                // The order matters: while a switch runs the page shows LOADING, even though the
                // archive already has a stored state.
                loading -> ArchiveState.LOADING
                archive == null -> ArchiveState.UNKNOWN
                archive.enabled -> ArchiveState.ENABLED
                else -> ArchiveState.DISABLED
            },
            officialMirrors = repo?.let { r ->
                (listOf(r.address) + r.mirrors).distinct()
                    .map { OfficialMirrorItem(Mirror(it), "", it !in r.disabledMirrors) }
            }.orEmpty(),
            userMirrors = repo?.userMirrors.orEmpty().map { UserMirrorItem(Mirror(it), it !in repo!!.disabledMirrors) },
            networkState = networkState,
            proxy = settingsManager.proxyConfig,
        )
    }.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Returns at once; the mirror's switch on the page changes only when repositoriesState emits
     * again.
     */
    override fun setMirrorEnabled(mirror: Mirror, enabled: Boolean) {
        ioScope.launch { repoManager.setMirrorEnabled(repoId, mirror, enabled) }
    }

    override fun deleteUserMirror(mirror: Mirror) {
        ioScope.launch { repoManager.deleteUserMirror(repoId, mirror) }
    }

    override fun setArchiveRepoEnabled(enabled: Boolean) {
        // Does nothing before the model has a repository. The Repository handed on is the one
        // taken from the latest model.
        val repo = model.value?.repo ?: return
        // The flag is set before launching, so the next model already shows LOADING.
        archiveLoading.value = true
        ioScope.launch {
            try {
                repoManager.setArchiveRepoEnabled(repo, enabled, settingsManager.proxyConfig)
            } finally {
                // In finally, so a failing call does not leave the archive shown as LOADING.
                archiveLoading.value = false
            }
        }
    }

    override fun updateUsernameAndPassword(username: String, password: String) {
        ioScope.launch { repoManager.updateUsernameAndPassword(repoId, username, password) }
    }

    /**
     * RepoDetails calls this and then leaves the page at once, without waiting for the deletion.
     */
    override fun deleteRepository() {
        ioScope.launch { repoManager.deleteRepository(repoId) }
    }
}
