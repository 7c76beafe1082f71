package org.evvero.ui.repositories.add

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.evvero.download.NetworkMonitor
import org.evvero.download.NetworkState
import org.evvero.index.RepoManager
import org.evvero.repo.AddRepoState
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager
import java.net.Proxy

/**
 * Adding a repository: its address is fetched for a preview first, then the repository (or the
 * mirror) is added. Leaving the screen drops a preview that was not added.
 */
class AddRepoViewModel(
    app: Application,
    networkMonitor: NetworkMonitor,
    private val settingsManager: SettingsManager,
    private val repoManager: RepoManager,
    private val updatesManager: UpdatesManager,
    private val ioScope: CoroutineScope,
) : AndroidViewModel(app) {

    val state: StateFlow<AddRepoState> = repoManager.addRepoState

    val networkState: StateFlow<NetworkState> = networkMonitor.networkState

    val proxyConfig: Proxy? get() = settingsManager.proxyConfig

    private var fetchJob: Job? = null

    fun onFetchRepo(uri: String) {
        fetchJob?.cancel()
        fetchJob = ioScope.launch { repoManager.fetchRepositoryPreview(uri, proxyConfig) }
    }

    fun onNotWarnWhenMetered() = settingsManager.onDontWarnOnMeteredNetwork()

    fun addFetchedRepository() {
        ioScope.launch {
            // the repository comes with the index of its preview, and with it the apps' updates
            if (repoManager.addFetchedRepository() != null) updatesManager.loadUpdates()
        }
    }

    override fun onCleared() {
        fetchJob?.cancel()
        repoManager.abortAddingRepository()
    }
}
