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
    val wearUpdate: StateFlow<WearUpdateState?>

    /** Checks the watch and the states of [packageNames] on it. */
    suspend fun check(
        packageNames: List<String> = emptyList(),
    ): WatchCheck

    /** Installs [file] on the watch, reporting each step to [onStep]. */
    suspend fun install(
        file: File,
        onStep: (WatchInstallStep) -> Unit,
    )

    /** Uninstalls [packageName] from the watch, reporting each step to [onStep]. */
    suspend fun uninstall(
        packageName: String,
        onStep: (WatchInstallStep) -> Unit,
    )

    /** Retries the wear update. */
    fun retryWearUpdate()
}
