/*
 * Exposes the install history as HistoryItem rows. Each new list from historyManager.events
 * restarts a database query for the apps of those events. The rows are rebuilt whenever the events
 * or the apps change. The setting that keeps the history is mirrored in a state flow that
 * setUseInstallHistory writes together with the settings. Deleting runs in the injected scope, not
 * in viewModelScope.
 */
package org.evvero.ui.history

import android.app.Application
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.history.HistoryEvent
import org.evvero.history.HistoryManager
import org.evvero.index.RepoManager
import org.evvero.settings.SettingsManager

/** An event of the install history and the icon of its app. */
data class HistoryItem(val event: HistoryEvent, val iconModel: Any?)

/** The install history, newest first, and whether it is kept. */
class HistoryViewModel(
    app: Application,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val historyManager: HistoryManager,
    private val settingsManager: SettingsManager,
    private val scope: CoroutineScope,
) : AndroidViewModel(app) {

    /**
     * Read once at construction; icons use these locales for the whole life of the model.
     */
    private val locales = LocaleListCompat.getDefault()

    /**
     * flatMapLatest drops the query for the previous event list when a new one arrives. The work
     * runs on IO, and null means not loaded yet.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val items: StateFlow<List<HistoryItem>?> = historyManager.events
        .flatMapLatest { events ->
            db.getAppDao().getAppsFlow(events.map { it.packageName }.distinct()).map { apps ->
                val byPackage = apps.associateBy { it.packageName }
                // An event whose app is missing from the database still gets an item, with a null
                // app for its icon. Events with equal times keep their order, because the sort is
                // stable.
                events.sortedByDescending { it.time }.map { HistoryItem(it, it.iconModel(byPackage[it.packageName])) }
            }
        }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Seeded once from settings; only setUseInstallHistory changes it afterwards.
     */
    private val useInstallHistoryState = MutableStateFlow(settingsManager.useInstallHistory)
    val useInstallHistory: StateFlow<Boolean> = useInstallHistoryState.asStateFlow()

    fun setUseInstallHistory(enabled: Boolean) {
        settingsManager.useInstallHistory = enabled
        useInstallHistoryState.value = enabled
    }

    fun deleteAll() {
        // The injected scope is not tied to viewModelScope, so the clearing is not cancelled when
        // this model is cleared.
        scope.launch { historyManager.clearAll() }
    }

    /** The app's icon from the device, or from its repository when it is not installed. */
    private fun HistoryEvent.iconModel(app: AppOverviewItem?): Any {
        val repo = app?.let { repoManager.getRepository(it.repoId) }
        val icon = app?.getIcon(locales)?.getImageModel(repo, settingsManager.proxyConfig) as? DownloadRequest
        // Always returns a PackageName. The fallback icon is null when the app is unknown or its
        // icon is not a DownloadRequest.
        return PackageName(packageName, icon)
    }
}
