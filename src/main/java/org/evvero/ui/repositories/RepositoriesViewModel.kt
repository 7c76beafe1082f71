/*
 * Turns the stored repositories into the state of the repository list and carries out the list's
 * actions. The model flow combines the stored repositories, an order kept during a drag, the
 * onboarding flag and the network state into one RepositoryModel. While a drag runs,
 * onRepositoriesMoved rewrites the kept order. When the drag ends, onRepositoriesFinishedMoving
 * stores the new order through the repo manager and then drops the kept order. Writes run on the
 * injected ioScope, not on viewModelScope.
 */
package org.evvero.ui.repositories

import android.app.Application
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.evvero.database.Repository
import org.evvero.download.NetworkMonitor
import org.evvero.download.NetworkState
import org.evvero.index.RepoManager
import org.evvero.repo.RepoUpdateWorker
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager

/** A repository as the list shows it. */
data class RepositoryItem(
    val repoId: Long,
    val address: String,
    val name: String,
    val timestamp: Long,
    val lastUpdated: Long?,
    val lastError: String?,
    val enabled: Boolean,
    val weight: Long,
)

/**
 * The list's whole state. repositories stays null until the store or a drag gives a list, and the
 * screen shows null as loading.
 */
data class RepositoryModel(
    val repositories: List<RepositoryItem>?,
    val showOnboarding: Boolean,
    val networkState: NetworkState,
)

/** What the repository list reads and does; the entry joins the model with the navigation. */
interface RepositoryInfo {
    val model: RepositoryModel
    val currentRepositoryId: Long?
    fun onOnboardingSeen()
    fun onRepositorySelected(repositoryItem: RepositoryItem)
    fun onRepositoryEnabled(repoId: Long, enabled: Boolean)
    fun onNotWarnWhenMetered()
    fun onAddRepo()
    /**
     * Both take repository ids, not positions: the first is called as a dragged repository passes
     * another, the second when the drag ends.
     */
    fun onRepositoryMoved(fromRepoId: Long, toRepoId: Long)
    fun onRepositoriesFinishedMoving(fromRepoId: Long, toRepoId: Long)
}

/**
 * The repositories, heaviest first. While one is dragged the list shows the order of the drag; the
 * new order is stored when the drag ends.
 */
class RepositoriesViewModel(
    app: Application,
    networkMonitor: NetworkMonitor,
    private val repoManager: RepoManager,
    private val updateManager: UpdatesManager,
    private val settingsManager: SettingsManager,
    private val onboardingManager: OnboardingManager,
    private val ioScope: CoroutineScope,
) : AndroidViewModel(app) {

    /**
     * Read once, when the view model is built, so names keep that locale list for its lifetime.
     */
    private val locales = LocaleListCompat.getDefault()

    /** The order while a repository is dragged, else null. */
    private val dragOrder = MutableStateFlow<List<RepositoryItem>?>(null)

    /**
     * The flow starts eagerly, so a value exists before the screen collects. The first value has
     * no list and no onboarding, with the network state read at once. For example, stored weights
     * 1, 3, 2 show as 3, 2, 1. Once dragOrder is set, it is shown as it stands and the store's
     * order is ignored.
     */
    val model: StateFlow<RepositoryModel> = combine(
        repoManager.repositoriesState,
        dragOrder,
        onboardingManager.showRepositoriesOnboarding,
        networkMonitor.networkState,
    ) { repos, dragged, showOnboarding, networkState ->
        RepositoryModel(
            repositories = dragged ?: repos?.sortedByDescending { it.weight }?.map { it.toItem() },
            showOnboarding = showOnboarding,
            networkState = networkState,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        RepositoryModel(null, false, networkMonitor.networkState.value),
    )

    fun onOnboardingSeen() = onboardingManager.onRepositoriesOnboardingSeen()

    fun onRepositoryEnabled(repoId: Long, enabled: Boolean) {
        // This runs on ioScope, so it can go on after this view model is cleared. The update check
        // comes after the store call in the same coroutine.
        ioScope.launch {
            repoManager.setRepositoryEnabled(repoId, enabled)
            // an enabled repository brings its apps with its index; a disabled one takes its updates along
            if (enabled) RepoUpdateWorker.updateNow(getApplication())
            updateManager.loadUpdates()
        }
    }

    fun onNotWarnWhenMetered() = settingsManager.onDontWarnOnMeteredNetwork()

    fun onRepositoriesMoved(fromRepoId: Long, toRepoId: Long) {
        // Once a drag order exists, each step builds on the previous one; the first step copies
        // the shown list. With no list yet, nothing happens.
        val list = (dragOrder.value ?: model.value.repositories ?: return).toMutableList()
        val from = list.indexOfFirst { it.repoId == fromRepoId }
        val to = list.indexOfFirst { it.repoId == toRepoId }
        // An id that is not in the list leaves the order unchanged.
        if (from < 0 || to < 0) return
        // Removing and then inserting at the target's old index puts the moved item in the
        // target's slot. For example, moving A onto C in [A,B,C,D] gives from 0 and to 2, then
        // [B,C,D], then [B,C,A,D].
        list.add(to, list.removeAt(from))
        dragOrder.value = list
    }

    fun onRepositoriesFinishedMoving(fromRepoId: Long, toRepoId: Long) {
        ioScope.launch {
            val from = repoManager.getRepository(fromRepoId)
            val to = repoManager.getRepository(toRepoId)
            // Only the two end ids reach the store. Nothing is reordered when either repository is
            // not found or the two are equal.
            if (from != null && to != null && from != to) repoManager.reorderRepositories(from, to)
            // Cleared only after the store call returns, so the dragged order shows until then.
            dragOrder.value = null
        }
    }

    /**
     * The name uses the view model's locales and falls back to the address when there is none.
     */
    private fun Repository.toItem() = RepositoryItem(
        repoId = repoId,
        address = address,
        name = getName(locales) ?: address,
        timestamp = timestamp,
        lastUpdated = lastUpdated,
        lastError = lastError,
        enabled = enabled,
        weight = weight,
    )
}
