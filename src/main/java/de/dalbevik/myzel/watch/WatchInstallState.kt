package de.dalbevik.myzel.watch

/** Where an install/uninstall round-trip is. */
sealed interface WatchInstallState {
    /**
     * Confirm and ConfirmRemoval wait on the user before anything is sent to the watch.
     */
    data object Confirm : WatchInstallState
    data object ConfirmRemoval : WatchInstallState

    data object WaitingForWatch : WatchInstallState
    /**
     * Downloading and Sending report progress as a fraction, e.g. 0.5 when half is done.
     */
    data class Downloading(val fraction: Float) : WatchInstallState
    data class Sending(val fraction: Float) : WatchInstallState
    data object Connecting : WatchInstallState
    data object Removing : WatchInstallState

    /** The watch can't be reached, for [reason]. */
    data class Unreachable(val reason: WatchException.Reason) : WatchInstallState

    /** A failure, with an optional [detail]. */
    data class Failed(val problem: WatchInstallProblem, val detail: String? = null) : WatchInstallState
}
