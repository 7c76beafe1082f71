package de.dalbevik.myzel.ui.details

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.InstallMobile
import androidx.compose.material.icons.rounded.NewReleases
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material.icons.rounded.Watch
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import de.dalbevik.design.components.CardStatus
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.StatusTone
import de.dalbevik.myzel.watch.WatchApp
import de.dalbevik.myzel.watch.isForWatch
import java.time.format.DateTimeFormatter
import org.evvero.R
import org.evvero.install.InstallState
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.details.MainButtonState

/** Outer spacing around a card. */
private val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

/**
 * A Material link text. If there is no [url], but [onClick] is given, the behavior is similar to a normal clickable,
 * but with the color and style of a link.
 */
@Composable
private fun LinkText(text: String, url: String? = null, onClick: (() -> Unit)? = null) {
    val ws = SpanStyle(
        color = MaterialTheme.colorScheme.primary,
        textDecoration = TextDecoration.Underline,
    )
    // With a url the text opens the link and is cut to one line; without one it keeps the link
    // look but only reacts through onClick.
    if (url != null) {
        val annotatedString = buildAnnotatedString {
            withLink(LinkAnnotation.Url(url, styles = TextLinkStyles(style = ws))) {
                append(text)
            }
        }
        Text(
            text = annotatedString,
            style = MaterialTheme.typography.value,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    } else {
        Text(
            text = AnnotatedString(text, ws),
            style = MaterialTheme.typography.value,
            modifier = Modifier.clickable(enabled = onClick != null) { onClick?.invoke() },
        )
    }
}

// ─── Content cards ───────────────────────────────────────────────────────────

/**
 * The cockpit status readout: in-flight phases say what is happening ("Downloading … %"),
 * and a watch-only app gets its own state.
 */
@Composable
private fun LoadedAppDetailsItem.status(app: WatchApp?): CardStatus {
    // Copied into a local so the smart cast to InstallState.Downloading below holds; a property
    // read twice cannot be smart-cast.
    val currentInstallState = installState
    return when {
        // Order matters: the first matching branch wins. A watch-only app shows the watch state
        // even while it is downloading or has an update.
        app?.watchOnly == true -> CardStatus(
            stringResource(R.string.myzel_details_status_watch),
            Icons.Rounded.Watch,
            StatusTone.NEUTRAL,
        )
        mainButtonState == MainButtonState.PROGRESS -> CardStatus(
            if (currentInstallState is InstallState.Downloading) {
                stringResource(
                    R.string.myzel_details_status_downloading,
                    (currentInstallState.progress * 100).toInt(),
                )
            } else {
                stringResource(R.string.myzel_details_status_installing)
            },
            Icons.Rounded.HourglassTop,
            StatusTone.ACCENT,
        )
        mainButtonState == MainButtonState.LOADING -> CardStatus(
            stringResource(R.string.myzel_details_status_loading),
            Icons.Rounded.HourglassTop,
            StatusTone.NEUTRAL,
        )
        // Checked after the in-flight phases, so an incompatible app that is still loading or
        // installing shows that phase instead.
        isIncompatible() -> CardStatus(
            stringResource(R.string.myzel_details_status_incompatible),
            Icons.AutoMirrored.Rounded.HelpOutline,
            StatusTone.NEUTRAL,
        )
        mainButtonState == MainButtonState.UPDATE -> CardStatus(
            stringResource(R.string.myzel_details_status_update),
            Icons.Rounded.NewReleases,
            StatusTone.ACCENT,
        )
        // Reached only when no update is pending, so a known installed version code here means up
        // to date.
        installedVersionCode != null -> CardStatus(
            stringResource(R.string.myzel_details_status_up_to_date),
            Icons.Rounded.Verified,
            StatusTone.POSITIVE,
        )
        else -> CardStatus(
            stringResource(R.string.myzel_details_status_not_installed),
            Icons.Rounded.InstallMobile,
            StatusTone.NEUTRAL,
        )
    }
}

/**
 * The versions card: installed version, latest version + changelog, the full version
 * list ("Files"), and the release notes. A watch-only app lists its watch versions,
 * any other app only the versions that are not for a watch.
 */
@Composable
private fun VersionsCard(item: LoadedAppDetailsItem, app: WatchApp?) {
    // Saved across configuration changes, so the version list stays open or closed after rotation.
    val versionsExpandedState = rememberSaveable { mutableStateOf(false) }
    // a watch app only has watch versions, otherwise remove the watch versions
        val versions = if (app?.watchOnly == true) {
            item.versions
        } else {
            // A null version list stays null; only a non-null list is filtered.
            item.versions?.filterNot { it.version.isForWatch() }
        }
    // The suggested version wins; otherwise the first listed version is taken as the latest, which
    // assumes the list is newest first.
    val latest = item.suggestedVersion ?: versions?.firstOrNull()?.version
        SectionCard(
            title = stringResource(R.string.myzel_details_versions),
            status = item.status(app),
            hint = stringResource(
                R.string.myzel_details_last_updated,
                item.app.lastUpdated.format(ShortDateTime),
            ),
            watermark = item.installedVersionCode != null && item.mainButtonState == MainButtonState.NONE,
            modifier = CardSpacing,
        ) {
            item.installedVersionName?.let {
                InfoRow(stringResource(R.string.myzel_details_installed)) {
                    ValueText(value = it, optional = true)
                }
            }
            latest?.let { version ->
                InfoRow(stringResource(R.string.myzel_details_latest)) { this.latestVersionRow(version) }
                InfoRow(stringResource(R.string.myzel_details_changelog)) { changelogRow(version, item) }
            }
            // Null and empty lists both give zero, so the Files row is hidden in both cases.
            val versionCount = versions?.size ?: 0
            if (versionCount > 0) {
                InfoRow(stringResource(R.string.myzel_details_files)) { filesRow(versionCount, versionsExpandedState) }
            }
            item.whatsNew?.let { changelog ->
                SelectionContainer {
                    whatsNewText(changelog)
                }
            }
            AnimatedVisibility(versionsExpandedState.value) {
                // The filtered list is passed here, so the expanded details match the count in the
                // Files row.
                versionsDetails(versions, item, versionsExpandedState, this)
            }
        }
}

/**
 * Month, day and 24-hour time without the year, for example 03-07 14:05.
 */
private val ShortDateTime = DateTimeFormatter.ofPattern("MM-dd HH:mm")
