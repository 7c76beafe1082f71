package de.dalbevik.myzel.watch.ui

import android.content.pm.PackageManager
import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.dalbevik.myzel.ui.apps.NameWithPills
import de.dalbevik.myzel.ui.apps.RowIcon
import de.dalbevik.myzel.ui.apps.SectionTitle
import de.dalbevik.myzel.ui.apps.UpdatePill
import de.dalbevik.myzel.ui.apps.selectedColors
import de.dalbevik.myzel.ui.compat.ListItem
import de.dalbevik.myzel.watch.WatchAppItem
import de.dalbevik.myzel.watch.WatchAppsHandle
import de.dalbevik.myzel.watch.WatchInstallProblem
import de.dalbevik.myzel.watch.WatchInstallState
import de.dalbevik.myzel.watch.WatchReach
import de.dalbevik.myzel.watch.WearUpdateState
import de.dalbevik.myzel.watch.isRunning
import org.evvero.R
import org.evvero.ui.utils.VersionLineWithSize

/**
 * The watch section of the My Apps list: a header with the last check and the check button,
 * a note with the watch update, hints and the "Update all" button, then one row per watch app.
 */
internal fun LazyListScope.watchAppsSection(
    handle: WatchAppsHandle,
    // invoked with the package name of the tapped row
    onAppItemClick: (String) -> Unit,
) {
    // Keys are prefixed with "W" so they cannot collide with keys of other sections in the same
    // lazy list.
    item(key = "W", contentType = "header") {
        WatchAppsHeader(handle)
    }
    // the note and the bulk update sit directly under the header
    item(key = "W-note", contentType = "watchNote") {
        WatchAppsNote(handle)
    }
    // Each package name must be unique within handle.items, since it forms the item key and
    // duplicate keys fail in a lazy list.
    items(
        handle.items,
        key = { "W-${it.packageName}" },
        contentType = { "W" },
    ) { item ->
        WatchAppRow(
            item = item,
            state = handle.states[item.packageName],
            modifier = Modifier.animateItem().clickable { onAppItemClick(item.packageName) },
        )
    }
}

@Composable
fun WatchAppsHeader(handle: WatchAppsHandle) {
    // while a check or an install runs, a spinner stands in for the check button
    val checking = handle.checking || handle.states.values.any { isRunning(it) }
    SectionTitle(
        title = stringResource(R.string.myzel_my_apps_watch),
        subtitleIsError = false,
        subtitle = if (handle.checkedAt > 0) {
            stringResource(
                R.string.myzel_my_apps_watch_checked,
                handle.watch.name,
                checkedTime(handle.checkedAt),
            )
        } else {
            stringResource(R.string.myzel_my_apps_watch_never, handle.watch.name)
        },
    ) {
        if (checking) {
            CircularProgressIndicator(
                modifier = Modifier.padding(end = 12.dp).size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            TextButton(onClick = handle.check, content = watchCheckLabel)
        }
    }
}

@Composable
fun checkedTime(time: Long): String {
    // Today's checks show only the time; older ones add an abbreviated month and day so a check
    // from yesterday is not mistaken for one from today.
    val flags = if (DateUtils.isToday(time)) {
        DateUtils.FORMAT_SHOW_TIME
    } else {
        DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
    }
    return DateUtils.formatDateTime(LocalContext.current, time, flags)
}

/**
 * Readable name of an installer package: a placeholder when it is empty, this app's own name
 * for itself, otherwise the installed app's label, falling back to the package name.
 */
@Composable
internal fun watchInstallerLabel(packageName: String): String {
    val context = LocalContext.current
    // The empty name is matched first, before any package manager lookup is tried.
    return when (packageName) {
        "" -> stringResource(R.string.myzel_details_watch_installer_unknown)
        // This app is named by its own string resource rather than a lookup of its label.
        context.packageName -> stringResource(R.string.app_name)
        else -> try {
            val pm = context.packageManager
            pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString()
        } catch (_: PackageManager.NameNotFoundException) {
            packageName
        }
    }
}

/**
 * The block under the header: the watch update, a hint for the exceptional states and the
 * "Update all" button.
 */
@Composable
fun WatchAppsNote(handle: WatchAppsHandle) {
    val colors = MaterialTheme.colorScheme
    val unreachable = handle.reach as? WatchReach.Unreachable
    val updatable = handle.items.count { it.update != null }
    val busy = handle.checking || handle.states.values.any { isRunning(it) }
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        // A watch update in any other state is always shown; Failed is dropped once the watch is
        // reachable again, so a stale error does not linger beside a working connection.
        if (handle.wearUpdate != null &&
            // a failed watch update is only shown while the watch is unreachable
            (handle.wearUpdate !is WearUpdateState.Failed || unreachable != null)
        ) {
            WearUpdateNote(handle.wearUpdate, Modifier.padding(bottom = 8.dp))
        }

        // a hint only for the exceptional states
        val note = when {
            handle.checking -> null
            unreachable != null -> stringResource(unreachable.reason.text())
            handle.checkedAt == 0L -> stringResource(R.string.myzel_my_apps_watch_hint)
            handle.items.isEmpty() -> stringResource(R.string.myzel_my_apps_watch_empty)
            else -> null
        }
        note?.let {
            Text(
                text = it,
                modifier = Modifier.padding(bottom = 8.dp),
                // an unreachable watch is shown in the error color
                color = if (unreachable != null) colors.error else colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Counted over all items, not only visible ones; with 3 apps of which 2 have an update,
        // updatable is 2 and the button shows unless a check or install is running.
        if (updatable > 0 && !busy) {
            // hidden while a check or an install is running
            Button(
                onClick = handle.updateAll,
                modifier = Modifier.padding(bottom = 8.dp),
                content = updateAllLabel,
            )
        }
    }
}

/**
 * The watch update as a block: a status line, plus a progress bar while downloading, sending,
 * waiting for confirmation or restarting.
 */
@Composable
fun WearUpdateNote(state: WearUpdateState, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    val error = state is WearUpdateState.Failed
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = modifier) {
        Text(
            text = wearUpdateText(state),
            color = if (error) colors.error else colors.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        when (state) {
            is WearUpdateState.Downloading ->
                LinearProgressIndicator(
                    progress = { state.fraction },
                    modifier = Modifier.fillMaxWidth(),
                    trackColor = colors.outlineVariant,
                )
            is WearUpdateState.Sending ->
                LinearProgressIndicator(
                    progress = { state.fraction },
                    modifier = Modifier.fillMaxWidth(),
                    trackColor = colors.outlineVariant,
                )
            is WearUpdateState.Confirm, WearUpdateState.Restarting ->
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    trackColor = colors.outlineVariant,
                )
            is WearUpdateState.Failed -> Unit
        }
    }
}

/**
 * A watch app as icon, name with an update pill, and a supporting line. A running install or
 * removal replaces the supporting line with its progress, confirmation request or error.
 */
@Composable
fun WatchAppRow(
    item: WatchAppItem,
    state: WatchInstallState?,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val update = item.update
    ListItem(
        modifier = modifier,
        colors = selectedColors(false),
        leadingContent = { RowIcon(item.iconModel) },
        headlineContent = {
            NameWithPills(item.name) {
                if (update != null) UpdatePill()
            }
        },
        supportingContent = {
            // a running install state takes precedence over the version line
            if (state != null && state !is WatchInstallState.Unreachable) {
                Text(
                    text = watchStateText(state),
                    color = when (state) {
                        is WatchInstallState.Failed -> colors.error
                        else -> Color.Unspecified
                    },
                )
            } else if (update != null) {
                VersionLineWithSize(
                    installed = item.installed.versionName,
                    available = update.versionName,
                    size = update.size,
                )
            } else if (item.otherSigner) {
                // installed version signed by someone else
                Text(
                    text = "${item.installed.versionName} · " +
                        stringResource(R.string.myzel_my_apps_watch_other_signer),
                    color = colors.error,
                )
            } else {
                Text(text = item.installed.versionName)
            }
        },
    )
}

/**
 * Supporting line of a watch app while an install or removal is in progress.
 */
@Composable
internal fun watchStateText(state: WatchInstallState): String = when (state) {
    is WatchInstallState.Connecting -> stringResource(R.string.myzel_details_watch_connecting)
    is WatchInstallState.WaitingForWatch ->
        stringResource(R.string.myzel_details_watch_waiting_for_watch)
    is WatchInstallState.Downloading ->
        stringResource(R.string.myzel_details_status_downloading, (state.fraction * 100).toInt())
    is WatchInstallState.Sending ->
        stringResource(R.string.myzel_details_watch_sending, (state.fraction * 100).toInt())
    is WatchInstallState.Confirm -> stringResource(R.string.myzel_details_watch_confirm)
    is WatchInstallState.Removing -> stringResource(R.string.myzel_details_watch_removing)
    is WatchInstallState.ConfirmRemoval ->
        stringResource(R.string.myzel_details_watch_confirm_removal)
    is WatchInstallState.Unreachable -> stringResource(state.reason.text())
    // the failed step, followed by the detail when there is one
    is WatchInstallState.Failed -> listOfNotNull(
        stringResource(state.problem.failedText()),
        state.detail,
    ).joinToString("\n")
}

/** String resource naming the step that failed. */
private fun WatchInstallProblem.failedText(): Int = when (this) {
    WatchInstallProblem.DOWNLOAD -> R.string.myzel_details_watch_failed_download
    WatchInstallProblem.CHECK -> R.string.myzel_details_watch_failed_check
    WatchInstallProblem.INSTALL -> R.string.myzel_details_watch_failed_install
    WatchInstallProblem.UNINSTALL -> R.string.myzel_details_watch_failed_uninstall
}
