package de.dalbevik.myzel.watch

/**
 * A step of the install/uninstall round-trip that a result has arrived for.
 */
sealed interface WatchInstallStep {
    data object Confirm : WatchInstallStep
    data object Removed : WatchInstallStep

    /** Landed on the watch; [app] is what was installed, if known. */
    data class Installed(val app: WatchPackage?) : WatchInstallStep
    /**
     * The message is free text from the result, unlike the typed problem in
     * WatchInstallState.Failed.
     */
    data class Failed(val message: String) : WatchInstallStep
    /**
     * Progress of the transfer, carried as a fraction like WatchInstallState.Sending.
     */
    data class Sending(val fraction: Float) : WatchInstallStep
}
