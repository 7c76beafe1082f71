package de.dalbevik.myzel.watch

import de.dalbevik.myzel.link.LinkClient

/**
 * Remove a package from the watch and report [WatchInstallStep.Removed]
 * once the awaited outcome confirms it.
 */
suspend fun LinkWatchBridge.uninstallPackage(
    client: LinkClient,
    packageName: String,
    onStep: (WatchInstallStep) -> Unit,
) {
    client.uninstall(packageName)
    // Removed is reported only when awaitOutcome returns true; otherwise onStep receives no final
    // Removed step.
    if (client.awaitOutcome(onStep)) onStep(WatchInstallStep.Removed)
}
