/*
 * Runs each app's install as a coroutine in [scope]. install starts a job, keeps it in jobs under
 * the package name and waits for it. Meanwhile runInstall asks for pre-approval, downloads the APK
 * into the cache directory and passes it to SessionInstallManager. Each step publishes its
 * InstallState through setState, so the StateFlow and the error log see the same map. An install
 * left waiting for the user's confirmation is finished later by requestUserConfirmation or
 * checkUserConfirmation, which write the history entry that runInstall could not. The foreground
 * service starts before each job and stops when the last job leaves the map.
 */
package org.evvero.install

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResult
import androidx.core.os.LocaleListCompat
import de.dalbevik.myzel.diagnose.InstallErrorLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import mu.KotlinLogging
import org.evvero.LocaleChooser
import org.evvero.NotificationManager
import org.evvero.database.AppMetadata
import org.evvero.database.AppVersion
import org.evvero.database.Repository
import org.evvero.download.DownloaderFactory
import org.evvero.download.getUri
import org.evvero.history.HistoryEvent
import org.evvero.history.HistoryManager
import org.evvero.history.InstallEvent

/**
 * Installs app versions from their repositories: downloads the APK (its hash checked against the
 * index), then hands it to the installer. [appInstallStates] holds where each app's install stands.
 */
class AppInstallManager(
    private val context: Context,
    private val downloaderFactory: DownloaderFactory,
    private val sessionInstallManager: de.dalbevik.myzel.install.SessionInstallManager,
    @Suppress("unused") private val notificationManager: NotificationManager,
    private val historyManager: HistoryManager,
    private val installIconResolver: InstallIconResolver,
    private val scope: CoroutineScope,
) {
    /**
     * Logger for failed downloads.
     */
    private val log = KotlinLogging.logger { }
    /**
     * Receives the whole state map after every change, not just the entry that changed.
     */
    private val errorLog = InstallErrorLog.get(context)
    /**
     * At most one running job per package name; a newer install of the same app replaces and
     * cancels the older one.
     */
    private val jobs = ConcurrentHashMap<String, Job>()

    /**
     * Written only through setState, so every change also reaches errorLog.
     */
    private val _appInstallStates = MutableStateFlow<Map<String, InstallState>>(emptyMap())

    /** The install state of each app that is being installed or was in this run. */
    val appInstallStates: StateFlow<Map<String, InstallState>> = _appInstallStates.asStateFlow()

    /**
     * A null state removes the app's entry; any other state adds it or replaces it.
     */
    private fun setState(packageName: String, state: InstallState?) {
        // updateAndGet applies the change atomically, so concurrent installs of different apps
        // cannot lose each other's entries.
        val states = _appInstallStates.updateAndGet { if (state == null) it - packageName else it + (packageName to state) }
        errorLog.record(states)
    }

    /**
     * Downloads [version] of the app from [repo] and installs it. [canAskPreApprovalNow] lets the
     * system ask the user before the download. Returns when the install has ended or waits for the
     * user's confirmation.
     */
    suspend fun install(
        packageName: String,
        metadata: AppMetadata?,
        version: AppVersion,
        currentVersionName: String?,
        repo: Repository?,
        iconModel: Any?,
        canAskPreApprovalNow: Boolean,
    ) {
        // The name shown falls back to the package name when the metadata has no name for the
        // device's locales.
        val name = LocaleChooser.getBestLocale(metadata?.name, LocaleListCompat.getDefault()) ?: packageName
        // Without a given current version, asks PackageManager; the value stays null when the app
        // is not installed.
        val current = currentVersionName ?: installedVersionName(packageName)
        val info = InstallStateWithInfo(name, version.versionName, current, metadata?.lastUpdated ?: version.added, iconModel)
        // Without a repository nothing is downloaded: the error is shown at once, and no job or
        // service is started.
        if (repo == null) {
            setState(packageName, InstallState.Error("No repository has $packageName", info))
            return
        }
        // Started lazily so that the job is in jobs before it runs; its finally block then always
        // finds the map already holding it.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                // Only a finished install is recorded here; one that waits for confirmation is
                // recorded by onConfirmationResult.
                if (runInstall(packageName, metadata, version, repo, info, canAskPreApprovalNow)) {
                    historyManager.append(InstallEvent(packageName, name, System.currentTimeMillis(), version.versionName, current))
                }
            } finally {
                // Removes the entry only while it still maps to this job, so a newer install of
                // the same app keeps its own entry.
                jobs.remove(packageName, currentCoroutineContext()[Job])
                // Ends the foreground service once no install of any app is left.
                if (jobs.isEmpty()) AppInstallService.stop(context)
            }
        }
        // put returns the job it replaced, if any; cancelling it stops an older install of the
        // same app.
        jobs.put(packageName, job)?.cancel()
        AppInstallService.start(context)
        job.start()
        // The job belongs to [scope], not to the caller, so cancelling the caller only stops this
        // wait; cancel stops the install.
        job.join()
    }

    /** Returns whether the app got installed. */
    private suspend fun runInstall(
        packageName: String,
        metadata: AppMetadata?,
        version: AppVersion,
        repo: Repository,
        info: InstallStateWithInfo,
        canAskPreApprovalNow: Boolean,
    ): Boolean {
        // Cached APKs are named by their hash when the index gives one, otherwise by package and
        // version code, e.g. "org.example_42.apk".
        val cacheKey = version.file.sha256 ?: "${packageName}_${version.versionCode}"
        setState(packageName, InstallState.Starting(packageName, version.versionName, cacheKey, version.versionCode))
        var sessionId: Int? = null
        // Pre-approval is asked only when the caller allows a prompt now and metadata gives a
        // label; it runs as a manual install that may prompt.
        if (canAskPreApprovalNow && metadata != null) {
            val approval = sessionInstallManager.requestPreapproval(metadata, { setState(packageName, it) }, false, version, true)
            when (approval) {
                is PreApprovalResult.Success -> sessionId = approval.sessionId
                // The install goes on, and install creates its own session after the download.
                PreApprovalResult.NotSupported -> Unit
                PreApprovalResult.UserAborted -> {
                    // The user said no: the entry is removed rather than shown as an error.
                    setState(packageName, null)
                    return false
                }
                is PreApprovalResult.Error -> {
                    setState(packageName, InstallState.Error(approval.msg, info))
                    return false
                }
            }
        }
        val apk = File(apkCacheDir(context), "$cacheKey.apk")
        // Present because runInstall only runs inside the job launched by install; the listener
        // below checks it.
        val job = currentCoroutineContext()[Job]!!
        val startMillis = System.currentTimeMillis()
        // Starts at -1 so that the first progress callback always publishes a Downloading state.
        var percent = -1L
        try {
            val downloader = downloaderFactory.create(repo, repo.address.getUri(version.file), version.file, apk)
            downloader.setListener { bytesRead, totalBytes ->
                // Throwing here ends the download's loop once the install is cancelled.
                job.ensureActive()
                // A whole percentage when the size is known, e.g. 512 of 2048 bytes gives 25; with
                // an unknown size it is the byte count itself.
                val now = if (totalBytes > 0) bytesRead * 100 / totalBytes else bytesRead
                // Publishes only when the value changes, so a known size gives at most 101 updates
                // however often the downloader reports.
                if (now != percent) {
                    percent = now
                    setState(packageName, InstallState.Downloading(packageName, version.versionName, cacheKey,
                        version.versionCode, null, bytesRead, totalBytes, startMillis))
                }
            }
            downloader.download()
        } catch (e: Exception) {
            // A partial file must not be taken for a complete one by a later install with the same
            // cache key.
            apk.delete()
            // Rethrows when the job was cancelled, so a cancelled download ends without an Error
            // state; cancel has already removed the entry.
            job.ensureActive()
            log.warn(e) { "Download of $packageName failed" }
            setState(packageName, InstallState.Error(e.message ?: e.toString(), info))
            return false
        }
        // From here on the install can no longer be cancelled through the download listener.
        setState(packageName, InstallState.Installing(info))
        val result = sessionInstallManager.install(sessionId, packageName, info, apk)
        return onResult(packageName, result, apk)
    }

    /**
     * Shared by the direct install and the confirmation paths; apk is null on the latter, so no
     * file is deleted there.
     */
    private fun onResult(packageName: String, result: InstallState, apk: File?): Boolean {
        // Fills in the icon of the now installed app when the state has none.
        val state = if (result is InstallState.Installed && result.iconModel == null) {
            result.copy(iconModel = installIconResolver.getIcon(packageName))
        } else {
            result
        }
        setState(packageName, state)
        // The APK is kept on an error or while confirmation is pending; CacheCleaner deletes it
        // once it is older than a day.
        if (state is InstallState.Installed) apk?.delete()
        return state is InstallState.Installed
    }

    /** Shows the system's confirmation for an install that waits for it, and takes its outcome. */
    suspend fun requestUserConfirmation(packageName: String, state: InstallConfirmationState) =
        onConfirmationResult(packageName, state, sessionInstallManager.requestUserConfirmation(state))

    /** Takes the outcome of a confirmation that the user has answered; asks the user nothing. */
    suspend fun checkUserConfirmation(packageName: String, state: InstallConfirmationState) =
        onConfirmationResult(packageName, state, sessionInstallManager.checkUserConfirmation(state))

    /** A confirmed install goes into the history; no [result] leaves the state as it is. */
    private fun onConfirmationResult(packageName: String, state: InstallConfirmationState, result: InstallState?) {
        // A null result (a pre-approval, or no answer yet) changes nothing and records nothing.
        if (result != null && onResult(packageName, result, null)) {
            historyManager.append(InstallEvent(packageName, state.info.name, System.currentTimeMillis(),
                state.info.versionName, state.info.currentVersionName))
        }
    }

    /** Stops the app's download or install and forgets its state. */
    fun cancel(packageName: String) {
        // The job's own finally block then finds no entry to remove and may stop the service.
        jobs.remove(packageName)?.cancel()
        setState(packageName, null)
    }

    /** Takes the result of the system's uninstall screen; a removal goes into the history. */
    fun onUninstallResult(packageName: String, name: String, result: ActivityResult) {
        // Any result other than RESULT_OK counts as not uninstalled and leaves state and history
        // alone.
        if (result.resultCode != Activity.RESULT_OK) return
        setState(packageName, null)
        historyManager.append(HistoryEvent(packageName, name, System.currentTimeMillis(), null))
    }

    /**
     * Null when the app is not installed.
     */
    private fun installedVersionName(packageName: String): String? = try {
        context.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }
}
