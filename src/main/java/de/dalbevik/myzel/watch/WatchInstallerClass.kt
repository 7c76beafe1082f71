/*
 * Runs installs, uninstalls and checks of apps on the paired watch as coroutines in the given
 * scope, and publishes each package's progress in one shared map and the watch's reach in one
 * flow. An install downloads the APK into the cache through the repository's downloader, hands the
 * file to the bridge, and turns the bridge's steps into states. The file is deleted afterwards,
 * whether the transfer succeeded or not. Every check goes through one private method that sets the
 * reach to Checking, asks the bridge, saves the answer in the store, and ends in Ok or
 * Unreachable.
 */
package de.dalbevik.myzel.watch

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import org.evvero.database.AppVersion
import org.evvero.download.DownloaderFactory
import org.evvero.download.getUri
import org.evvero.index.RepoManager

/**
 * Installs, updates and removes apps on the paired watch and keeps what it has: each package's
 * running task is a [WatchInstallState] in [states]; the watch's reach is in [reach].
 */
class WatchInstaller(
    private val context: Context,
    private val bridge: LinkWatchBridge,
    private val store: WatchStore,
    private val catalog: WatchCatalog,
    private val repoManager: RepoManager,
    private val downloaderFactory: DownloaderFactory,
    private val scope: CoroutineScope,
) {
    internal val log = KotlinLogging.logger {}

    val watch = store.watch
    /**
     * Starts as Unknown. Within this class, only a check moves it to Checking, Ok or Unreachable.
     */
    internal val _reach = MutableStateFlow<WatchReach>(WatchReach.Unknown)
    val reach = _reach.asStateFlow()
    val wearUpdate = bridge.wearUpdate
    val apps = store.apps
    val appsCheckedAt = store.appsCheckedAt
    /**
     * Maps package name to the latest state of that package. setState replaces the entry for one
     * package and keeps all others; nothing in this class removes entries.
     */
    internal val _states = MutableStateFlow<Map<String, WatchInstallState>>(emptyMap())
    val states = _states.asStateFlow()
    val askAfterInstall = store.askAfterInstall
    /**
     * Guards checkAll, so that only one full check runs at a time.
     */
    private val _checkingAll = MutableStateFlow(false)
    val checkingAll = _checkingAll.asStateFlow()

    init {
        // Another watch, or none, makes the last reach meaningless.
        scope.launch {
            // distinctUntilChanged keeps repeated emissions of the same value from reaching the
            // collector again.
            WatchInstallerKeyIdFlow(store.watch).distinctUntilChanged().collect(WatchInstallerReachCollector(this@WatchInstaller))
        }
    }

    fun setAskAfterInstall(value: Boolean) = store.setAskAfterInstall(value)

    /** Asks the watch for every app of the catalog; its answer replaces the kept list. */
    fun checkAll() {
        // While a full check runs, a second call does nothing. The finally block clears the flag
        // even when the check throws or is cancelled.
        if (!_checkingAll.compareAndSet(false, true)) return
        scope.launch {
            try {
                check(catalog.current().keys.toList(), complete = true)
            } finally {
                _checkingAll.value = false
            }
        }
    }

    /** Downloads [version] and installs it on the watch. */
    fun install(version: AppVersion) = launchTask(version.packageName, WatchInstallProblem.INSTALL) {
        // Progress is set to zero before the repository is even looked up, so the package shows as
        // busy at once.
        setState(version.packageName, WatchInstallState.Downloading(0f))
        val apk = try {
            download(version)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log.warn(e) { "Uhr, Download: ${version.packageName}" }
            // A failed download ends the task with the exception's message and never contacts the
            // watch. No file is assigned yet, so there is nothing to delete.
            return@launchTask WatchInstallState.Failed(WatchInstallProblem.DOWNLOAD, e.message)
        }
        try {
            setState(version.packageName, WatchInstallState.Connecting)
            // Stays null unless the bridge reports Failed, so the task returns null after a clean
            // install.
            var outcome: WatchInstallState? = null
            bridge.install(apk) { step ->
                when (step) {
                    is WatchInstallStep.Sending -> setState(version.packageName, WatchInstallState.Sending(step.fraction))
                    WatchInstallStep.Confirm -> setState(version.packageName, WatchInstallState.Confirm)
                    is WatchInstallStep.Installed -> step.app?.let { store.saveApps(listOf(it)) }
                    is WatchInstallStep.Failed -> outcome = WatchInstallState.Failed(WatchInstallProblem.INSTALL, step.message)
                    WatchInstallStep.Removed -> Unit
                }
            }
            outcome
        } finally {
            // Deleted in finally, so the cached APK is removed after success, failure or
            // cancellation of the transfer.
            apk.delete()
        }
    }

    /**
     * Each version becomes its own task through install, with its own entry in states.
     */
    fun installAll(versions: List<AppVersion>) = versions.forEach(::install)

    fun uninstall(packageName: String) = launchTask(packageName, WatchInstallProblem.UNINSTALL) {
        setState(packageName, WatchInstallState.Removing)
        var outcome: WatchInstallState? = null
        bridge.uninstall(packageName) { step ->
            when (step) {
                WatchInstallStep.Confirm -> setState(packageName, WatchInstallState.ConfirmRemoval)
                // A confirmed removal is stored as the package being not installed.
                WatchInstallStep.Removed -> store.saveApps(listOf(WatchPackage(packageName, installed = false)))
                is WatchInstallStep.Failed -> outcome = WatchInstallState.Failed(WatchInstallProblem.UNINSTALL, step.message)
                else -> Unit
            }
        }
        outcome
    }

    /**
     * Checks [packageName] on the watch again each time the watch's reach changes, until the
     * watch can't be asked for good ([FINAL_REASONS]); the caller cancels it.
     */
    suspend fun keepChecking(packageName: String) {
        while (true) {
            // complete = false hands only this package's answer to the store.
            val reach = check(listOf(packageName), complete = false)
            // Only these reasons end the loop. Every other result, Ok included, leads to another
            // wait.
            if (reach is WatchReach.Unreachable && reach.reason in FINAL_REASONS) return
            // The local reach shadows the property, hence this.reach. It suspends until the flow
            // yields a value that the predicate built from the last result accepts, then checks
            // again.
            this.reach.first(WatchInstallerKeepCheckingPredicate(reach))
        }
    }

    private suspend fun check(packageNames: List<String>, complete: Boolean): WatchReach {
        // Checking is published first, so observers see the request while it runs.
        _reach.value = WatchReach.Checking
        _reach.value = try {
            val check = bridge.check(packageNames)
            // The answer is saved before reach becomes Ok, so anyone reacting to Ok finds the
            // store already updated.
            store.saveApps(check.packages, complete)
            WatchReach.Ok(check.info)
        } catch (e: WatchException) {
            // WatchException is an IOException, so it must be caught first to keep its own reason.
            // Other IO errors are logged and become UNREACHABLE.
            WatchReach.Unreachable(e.reason)
        } catch (e: IOException) {
            log.warn(e) { "Uhr, Abfrage" }
            WatchReach.Unreachable(WatchException.Reason.UNREACHABLE)
        }
        return _reach.value
    }

    /**
     * Runs on the IO dispatcher. A missing repository throws an IOException, which install turns
     * into a DOWNLOAD failure.
     */
    private suspend fun download(version: AppVersion): File = withContext(Dispatchers.IO) {
        val repo = repoManager.getRepository(version.repoId)
            ?: throw IOException("Paketquelle ${version.repoId} fehlt")
        // The path comes from the package and the version code: package p at version 42 gives
        // watch/p_42.apk under the cache directory.
        val target = File(context.cacheDir, "watch/${version.packageName}_${version.versionCode}.apk")
        target.parentFile?.mkdirs()
        downloaderFactory.create(repo, repo.address.getUri(version.file), version.file, target).apply {
            // Progress is reported only when the total is known: 512 of 2048 bytes gives 0.25. An
            // unknown total leaves the last fraction shown.
            setListener { read, total ->
                if (total > 0) setState(version.packageName, WatchInstallState.Downloading(read.toFloat() / total))
            }
        }.download()
        target
    }

    /**
     * update applies the copy-and-add atomically, so tasks of different packages running at once
     * don't lose each other's entries.
     */
    private fun setState(packageName: String, state: WatchInstallState) =
        _states.update { it + (packageName to state) }

    private fun launchTask(packageName: String, problem: WatchInstallProblem, task: suspend () -> WatchInstallState?) {
        // The task runs wrapped together with this installer, its problem kind and its package
        // name.
        scope.launch(block = WatchInstallerLaunchTask(task, this, problem, packageName))
    }
}
