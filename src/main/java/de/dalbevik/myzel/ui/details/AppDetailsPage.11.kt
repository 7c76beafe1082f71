package de.dalbevik.myzel.ui.details

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import de.dalbevik.design.components.SectionCard
import java.time.format.DateTimeFormatter
import org.evvero.LocaleChooser
import org.evvero.R
import org.evvero.database.Repository
import org.evvero.index.v2.PackageVersion
import org.evvero.install.InstallState
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.utils.launchSafe
import org.evvero.ui.utils.startActivitySafe

val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

@Composable
internal fun infoButton(bottomPillOpen: MutableState<Boolean>) {
    IconButton(
        onClick = { bottomPillOpen.value = true },
        modifier = Modifier.size(PillHeight),
        content = { appIcon() },
    )
}

private fun selectRepo(item: LoadedAppDetailsItem, repo: Repository) {
    item.actions.onRepoChanged(repo.repoId)
}

@Composable
private fun RowScope.addedValue(item: LoadedAppDetailsItem) {
    ValueText(format(item.app.added, Date))
}
@Composable
fun DescriptionCard(item: LoadedAppDetailsItem) {
    val description = item.description
    val summary = item.summary
    // The card is skipped only when both texts are missing; either one alone is enough.
    if (description == null && summary == null) return
    // Saveable so the expanded state survives configuration changes such as rotation.
    val expanded = rememberSaveable { mutableStateOf(false) }
    SectionCard(
        title = stringResource(R.string.myzel_details_description),
        modifier = CardSpacing,
    ) {
        descriptionBody(summary, description, expanded, this)
    }
}

@Composable
private fun descriptionText(text: String, expanded: MutableState<Boolean>) {
    // Collapsed text is cut at six lines with an ellipsis; expanded removes the limit.
    val maxLines = if (expanded.value) Int.MAX_VALUE else 6
    Text(
        text = AnnotatedString.fromHtml(text),
        style = small(MaterialTheme.typography, 14.sp).copy(lineHeight = 21.sp),
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

private fun toggleDescription(expanded: MutableState<Boolean>) {
    expanded.value = !expanded.value
}

@Composable
fun LinksCard(item: LoadedAppDetailsItem) {
    val app = item.app
    val links = buildList {
        app.webSite?.let { add(R.string.myzel_details_website to it) }
        app.sourceCode?.let { add(R.string.myzel_details_source_code to it) }
        app.issueTracker?.let { add(R.string.myzel_details_issues to it) }
        app.changelog?.let { add(R.string.myzel_details_changelog to it) }
        app.translation?.let { add(R.string.myzel_details_translation to it) }
        app.video?.let {
            // Videos are per locale; only the best match for the device locales is shown, and none
            // if no locale fits.
            LocaleChooser.getBestLocale(it, LocaleListCompat.getDefault())?.let { v ->
                add(R.string.myzel_details_video to v)
            }
        }
        app.authorWebSite?.let { add(R.string.myzel_details_author to it) }
        // The mailto scheme makes the link open a mail app; the label strips it again for display.
        app.authorEmail?.let { add(R.string.myzel_details_email to "mailto:$it") }
        // Each donate link gets its own row with the same label.
        item.donateLinks.forEach { add(R.string.myzel_details_donate to it.url) }
    }
    // With no links at all the card is not shown, rather than an empty section.
    if (links.isEmpty()) return
    SectionCard(title = stringResource(R.string.myzel_details_links), modifier = CardSpacing) {
        links.forEach { (labelRes, url) ->
            DetailRow(stringResource(labelRes)) {
                // shown without scheme, "www." and trailing slash
                LinkText(
                    url.removePrefix("mailto:")
                        .removePrefix("https://")
                        .removePrefix("www.")
                        .removeSuffix("/"),
                    url,
                )
            }
        }
    }
}

private fun mainPillAction(
    item: LoadedAppDetailsItem,
    versionToDownload: PackageVersion?,
    showWarningDialog: MutableState<Boolean>,
) {
    // The metered-network warning takes priority: when it must be shown, nothing is installed
    // until the dialog is confirmed.
    if (item.networkState.showWarningDialog) {
        showWarningDialog.value = true
    } else if (versionToDownload != null) {
        item.actions.installAction(item.app, versionToDownload, item.icon)
    }
}

private fun launchApp(context: Context, item: LoadedAppDetailsItem) {
    context.startActivitySafe(item.actions.launchIntent)
}

private fun invokeIfPresent(action: (() -> Unit)?) {
    action?.invoke()
}

private fun launchSafely(launcher: ActivityResultLauncher<Intent>, intent: Intent) {
    launcher.launchSafe(intent)
}

private fun runOptional(action: (() -> Unit)?) {
    action?.invoke()
}

/**
 * Opting out of the warning is recorded before installing, and independently of whether a version
 * is available, so the preference sticks even when there is nothing to install.
 */
private fun confirmInstall(item: LoadedAppDetailsItem, versionToDownload: PackageVersion?, dontAskAgain: Boolean) {
    if (dontAskAgain) item.actions.onNotWarnWhenMetered()
    if (versionToDownload != null) {
        item.actions.installAction(item.app, versionToDownload, item.icon)
    }
}

private fun dismissWarning(showWarningDialog: MutableState<Boolean>) {
    showWarningDialog.value = false
}

/**
 * Only valid while the state is InstallState.Downloading; any other state throws
 * ClassCastException.
 */
private fun progressOf(state: InstallState): Float = (state as InstallState.Downloading).progress

private fun cancelInstall(item: LoadedAppDetailsItem, cancelling: MutableState<Boolean>) {
    // The flag is set after the check, so a second tap while a cancel is pending never calls
    // cancelInstall again; the flag is never reset here, so one cancel per state lifetime.
    if (!cancelling.value) item.actions.cancelInstall()
    cancelling.value = true
}

@Composable
private fun cancelIcon(scheme: ColorScheme) {
    Icon(Icons.Filled.Cancel, stringResource(R.string.cancel), tint = scheme.primary)
}

private fun startIntentSafely(context: Context, intent: Intent) {
    context.startActivitySafe(intent)
}

private fun clearBottomPill(bottomPillOpen: MutableState<Boolean>) {
    bottomPillOpen.value = false
}

/**
 * ISO-style date, for example 2024-03-05.
 */
val Date: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

val PillHeight = Dp(52f)
