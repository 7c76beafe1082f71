/*
 * Gathers what the settings screen shows into one SettingsModel, built once at construction. It
 * holds the preferences flow, the current icon, and the next runs of the repository and app update
 * workers, which are read from WorkManager by tag. The view model also forwards icon choices and
 * writes the device log into a file the user picked.
 */
package org.evvero.ui.settings

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import me.zhanghai.compose.preference.Preferences
import org.evvero.repo.RepoUpdateWorker
import org.evvero.settings.SettingsManager
import org.evvero.updates.AppUpdateWorker
import org.evvero.updates.UpdatesManager

/** What the settings screen reads: the preferences, the next background updates, the icon. */
data class SettingsModel(
    val prefsFlow: MutableStateFlow<Preferences>,
    val nextRepoUpdateFlow: Flow<Long>,
    val nextAppUpdateFlow: Flow<Long>,
    val currentAppIconFlow: StateFlow<AppIcon>,
)

@Suppress("UNUSED_PARAMETER")
class SettingsViewModel(
    app: Application,
    updatesManager: UpdatesManager,
    settingsManager: SettingsManager,
    private val appIconManager: AppIconManager,
) : AndroidViewModel(app) {

    private val workManager = WorkManager.getInstance(app)

    /**
     * Each worker's class name serves as its WorkManager tag. For example, two enqueued periodic
     * works due at 1000 and 2000 give 1000, while only running or one-time works give
     * Long.MAX_VALUE.
     */
    val model = SettingsModel(
        prefsFlow = settingsManager.prefsFlow,
        nextRepoUpdateFlow = nextRun(RepoUpdateWorker::class.java.name),
        nextAppUpdateFlow = nextRun(AppUpdateWorker::class.java.name),
        currentAppIconFlow = appIconManager.currentAppIcon,
    )

    /** When the periodic work of the worker class runs next; Long.MAX_VALUE when none is planned. */
    private fun nextRun(workerClass: String): Flow<Long> =
        workManager.getWorkInfosByTagFlow(workerClass).map { infos ->
            infos.filter { it.periodicityInfo != null && it.state == WorkInfo.State.ENQUEUED }
                .minOfOrNull { it.nextScheduleTimeMillis } ?: Long.MAX_VALUE
        }

    /**
     * Changes the components on the calling thread, then updates the icon flow that the model
     * exposes.
     */
    fun onAppIconSelected(icon: AppIcon) = appIconManager.setAppIcon(icon)

    /** Writes the app's log to [uri], which the user picked; null when the pick was cancelled. */
    fun onExportLog(uri: Uri?) {
        if (uri == null) return
        // Runs on IO because running logcat, reading its output and writing the file all block.
        viewModelScope.launch(Dispatchers.IO) {
            // With -d, logcat dumps the current log buffer and exits, so the stream ends and
            // copyTo returns.
            val log = Runtime.getRuntime().exec(arrayOf("logcat", "-d")).inputStream
            // When openOutputStream returns null, nothing is written. The two use blocks close
            // both streams, even if the copy throws.
            getApplication<Application>().contentResolver.openOutputStream(uri)?.use { out ->
                log.use { it.copyTo(out) }
            }
        }
    }
}
