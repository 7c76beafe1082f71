/*
 * Sealed reachability states for the watch; failure carries a reason, success carries watch info.
 */
package de.dalbevik.myzel.watch

/**
 * Reachability state of the watch.
 */
sealed interface WatchReach {
    data object Checking : WatchReach
    data object Unknown : WatchReach
    data class Unreachable(val reason: WatchException.Reason) : WatchReach
    data class Ok(val info: WatchInfo) : WatchReach
}
