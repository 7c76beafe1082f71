package de.dalbevik.myzel.watch

/**
 * Everything the watch app list needs to render one app's watch status and to act on it.
 * Plain data and callbacks.
 */
class WatchInstallHandle(
    val watch: PairedWatch?,
    val reach: WatchReach,
    val wearUpdate: WearUpdateState?,
    val app: WatchPackage?,
    val state: WatchInstallState?,
    val install: (org.evvero.database.AppVersion) -> Unit,
    val uninstall: () -> Unit,
    /** Whether to ask after an install. */
    val askAfterInstall: Boolean,
    /** Sets [askAfterInstall] on or off. */
    val setAskAfterInstall: (Boolean) -> Unit,
    val keepChecking: suspend () -> Unit,
)
