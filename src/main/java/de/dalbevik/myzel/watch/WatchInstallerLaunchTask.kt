/*
 * Runs one task for a package and records its outcome in the installer's per-package state map.
 * Cancellation passes through unchanged. A WatchException marks the watch as unreachable, and any
 * other exception is logged and stored as Failed.
 */
package de.dalbevik.myzel.watch

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Führt eine Aufgabe für ein Paket aus und legt ihr Ergebnis, auch Fehler, als Zustand ab; `null` entfernt den Zustand. */
internal class WatchInstallerLaunchTask(private val task: suspend () -> WatchInstallState?, private val installer: WatchInstaller, private val problem: WatchInstallProblem, private val packageName: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(value: CoroutineScope) {
        val state = try {
            task()
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stops without writing any state, because kotlinx
            // coroutines cancel with this exception type.
            throw e
        } catch (e: WatchException) {
            installer._reach.value = WatchReach.Unreachable(e.reason)
            WatchInstallState.Unreachable(e.reason)
        } catch (e: Exception) {
            installer.log.warn(e) { "Uhr, ${problem}: $packageName" }
            WatchInstallState.Failed(problem, e.message)
        }
        // update retries against the current map, so concurrent tasks for other packages do not
        // lose their entries.
        installer._states.update {
            if (state == null) it - packageName else it + (packageName to state)
        }
    }
}
