package de.dalbevik.myzel.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Watch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.myzel.watch.WatchApp
import de.dalbevik.myzel.watch.WatchInstallHandle
import de.dalbevik.myzel.watch.WatchPackage
import de.dalbevik.myzel.watch.isRunning
import java.time.format.DateTimeFormatter
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.install.InstallState
import org.evvero.index.v2.PackageVersion
import org.evvero.ui.details.LoadedAppDetailsItem

/**
 * Minutes precision, e.g. "2024-03-05 14:07" style output for release dates.
 */
val DateTime: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/** The version name, emphasized. */
@Composable
private fun versionNameCell(version: PackageVersion): @Composable (RowScope.() -> Unit) = {
    ValueText(version.versionName, emphasized = true)
}

/** The version's release date, linking to the changelog when there is one. */
@Composable
private fun versionDateCell(
    version: PackageVersion, item: LoadedAppDetailsItem,
): @Composable (RowScope.() -> Unit) = {
    val date = format(version.added, DateTime)
    val changelog = item.app.changelog
    if (changelog != null) LinkText(date, url = changelog) else ValueText(date)
}

/** The number of APKs, toggling the version list when tapped. */
@Composable
private fun apkCountCell(
    count: Int, versionsExpanded: MutableState<Boolean>,
): @Composable (RowScope.() -> Unit) = {
    LinkText(
        pluralStringResource(R.plurals.myzel_details_apk_count, count, count),
        onClick = remember(versionsExpanded) {
            { versionsExpanded.value = !versionsExpanded.value }
        },
    )
}

/** Installs [version] on the phone through the item's install action. */
private fun installVersion(item: LoadedAppDetailsItem, version: AppVersion) {
    // Passes the item's icon along with the app, so the install action has it at hand.
    item.actions.installAction(item.app, version, item.icon)
}

/** The version shown on the watch card. */
@Composable
private fun watchVersionCell(
    version: AppVersion?, watchPackage: WatchApp,
): @Composable (RowScope.() -> Unit) = {
    ValueText(
        version?.versionName ?: watchPackage.watchVersions.first().versionName,
        emphasized = true,
    )
}

/** The version shown on the Myzel wear card. */
@Composable
private fun myzelWearVersionCell(
    version: AppVersion?, watchPackage: WatchApp,
): @Composable (RowScope.() -> Unit) = {
    ValueText(
        version?.versionName ?: watchPackage.watchVersions.first().versionName,
        emphasized = true,
    )
}

/**
 * Once a phone install that was in progress has finished, offers to install the app on the watch
 * too, if the handle asks after installs, no watch install is running and the watch wants
 * [version].
 */
@Composable
fun AskAfterPhoneInstall(
    item: LoadedAppDetailsItem, handle: WatchInstallHandle, version: AppVersion,
) {
    // Saveable so an open question survives configuration changes and is not lost mid-answer.
    var shown by rememberSaveable { mutableStateOf(false) }
    // the install state seen last, so a just finished install can be told apart
    var seenInstall by remember { mutableStateOf<InstallState?>(null) }
    // The effect restarts only on install state changes, so it reads the newest handle through
    // this wrapper instead of the one captured at launch.
    val currentHandle = rememberUpdatedState(handle)
    LaunchedEffect(item.installState) {
        // Counts as a finished phone install only when the previous state showed progress, so
        // opening the page on an app that is already installed never asks.
        val phoneInstalled = item.installState is InstallState.Installed &&
                seenInstall?.showProgress == true
        // Stored after the check, so the next change is compared with this one rather than with
        // itself.
        seenInstall = item.installState
        if (phoneInstalled && currentHandle.value.askAfterInstall &&
            !currentHandle.value.state.isRunning && currentHandle.value.app.wantsWatch(version)
        ) shown = true
    }
    // Nothing is drawn until the effect has decided to ask.
    if (!shown) return
    // A null app counts as not installed, giving the first-install wording.
    val installed = handle.app?.installed == true
    ContentDialog(
        title = stringResource(
            if (installed) R.string.myzel_watch_ask_update_title else R.string.myzel_watch_ask_title
        ),
        confirmLabel = stringResource(
            if (installed) R.string.myzel_details_watch_update else R.string.myzel_watch_ask_confirm
        ),
        onConfirm = {
            shown = false
            handle.install(version)
        },
        onDismiss = { shown = false },
        dismissLabel = stringResource(R.string.myzel_watch_ask_later),
        altText = stringResource(R.string.myzel_watch_ask_never),
        onAlt = {
            shown = false
            handle.setAskAfterInstall(false)
        },
        icon = Icons.Rounded.Watch,
    ) { askWatchDialogContent(item, version, handle) }
}

/** Installs [version] on the watch. */
private fun watchInstallFirst(handle: WatchInstallHandle, version: AppVersion) {
    handle.install(version)
}

/** Installs [version] on the watch. */
private fun watchInstallSecond(handle: WatchInstallHandle, version: AppVersion) {
    handle.install(version)
}

/**
 * Whether the watch should get [version]: always when nothing is installed there, otherwise
 * when it is newer than the installed package and, if both sides list signers, a signer matches.
 */
fun WatchPackage?.wantsWatch(version: AppVersion): Boolean {
    // With no package known for the watch, the version is always wanted.
    val watchPackage = this ?: return true
    if (!watchPackage.installed) return true
    // A version without signer hashes gives an empty list, which skips the signer check below.
    val apk = version.signer?.sha256 ?: emptyList()
    // the installed watch package is signed by none of the version's signers
    if (apk.isNotEmpty() && watchPackage.signers.isNotEmpty() && watchPackage.signers.none { it in apk }) {
        // Refuses a version whose signers do not match, even when its code is higher.
        return false
    }
    // Strictly greater, so reinstalling the same version code is never offered; e.g. 42 against
    // installed 42 gives false.
    return version.versionCode > watchPackage.versionCode
}
