/*
 * Connects a composable to the injected WatchInstaller and hands it a snapshot for one package. It
 * reads the installer's state flows as Compose state and picks out the app and install-state
 * entries for the given package. It bundles those values with remembered callbacks into a
 * WatchInstallHandle, so any flow change recomposes the caller. isRunning sorts an install state
 * into in progress or not.
 */
package de.dalbevik.myzel.watch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

import dagger.hilt.android.EntryPointAccessors

val FINAL_REASONS = setOf(
    WatchException.Reason.NOT_SET_UP,
    WatchException.Reason.REFUSED,
    WatchException.Reason.VERSION,
)

/**
 * Bündelt Zustand und Aktionen des [WatchInstaller] für ein Paket; in der Vorschau `null`.
 */
@Composable
fun rememberWatchInstall(packageName: String): WatchInstallHandle? {
    // In inspection mode, such as a preview, there is no Hilt application to query, so the
    // function returns null before any lookup.
    if (LocalInspectionMode.current) {
        return null
    }
    val context = LocalContext.current
    // The lookup has no keys, so it runs once for this place in the composition and every
    // recomposition reuses the same installer.
    val installer = remember {
        EntryPointAccessors.fromApplication(context, WatchInstallerEntryPoint::class.java).watchInstaller()
    }
    // Calling collectAsState without an initial value requires StateFlows, so each of these starts
    // from the flow's current value.
    val watch = installer.watch.collectAsState()
    val reach = installer.reach.collectAsState()
    val updateAvailable = installer.wearUpdate.collectAsState()
    val apps = installer.apps.collectAsState()
    val states = installer.states.collectAsState()
    val askAfterInstall = installer.askAfterInstall.collectAsState()
    val state = watch.value
    val reachState = reach.value
    val updateAvailableValue = updateAvailable.value
    // These map lookups give null when the installer holds no entry for this package.
    val appOnWatch = apps.value[packageName]
    val installState = states.value[packageName]
    val askAfterInstallValue = askAfterInstall.value
    return WatchInstallHandle(
        watch = state,
        reach = reachState,
        wearUpdate = updateAvailableValue,
        app = appOnWatch,
        state = installState,
        install = remember(installer) { installer::install },
        uninstall = remember(installer, packageName) { {
            installer.uninstall(packageName)
        } },
        askAfterInstall = askAfterInstallValue,
        setAskAfterInstall = remember(installer) { installer::setAskAfterInstall },
        keepChecking = remember(installer, packageName) { {
            installer.keepChecking(packageName)
        } },
    )
}

/** Ob für das Paket gerade ein Vorgang läuft. */
fun isRunning(state: WatchInstallState?): Boolean {
    // Only these seven states count as running, and null or any other state does not. Downloading
    // and Sending are matched by type, so any instance of them counts.
    return state == WatchInstallState.Connecting
        || state == WatchInstallState.WaitingForWatch
        || state is WatchInstallState.Downloading || state is WatchInstallState.Sending
        || state == WatchInstallState.Confirm
        || state == WatchInstallState.Removing
        || state == WatchInstallState.ConfirmRemoval
}
