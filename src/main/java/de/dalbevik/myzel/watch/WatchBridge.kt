package de.dalbevik.myzel.watch

import java.io.File
import kotlinx.coroutines.flow.StateFlow

/**
 * Watch bridge interface.
 */
interface WatchBridge {

    /** The paired watch, or null. */
    val watch: StateFlow<PairedWatch?>

    /** Wear update state. */
    val wearUpdate: StateFlow<WearUpdateState>

    /** Checks the watch against [repo]. */
    suspend fun check(
        repo: List<WatchRepoEntry> = emptyList(),
    ): WatchAppList

    /** Installs [file] on the watch, reporting [progress]. */
    suspend fun install(
        file: File,
        progress: (WatchInstallArgs?) -> Unit,
    ): WatchInstallResult

    /** Uninstalls [packageName] from the watch, reporting [progress]. */
    suspend fun uninstall(
        packageName: String,
        progress: (WatchUninstallArgs?) -> Unit,
    ): WatchUninstallResult

    /** Retries the wear update. */
    fun retryWearUpdate()
}
