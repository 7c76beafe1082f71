package de.dalbevik.myzel.ui.details

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.TagPill
import de.dalbevik.myzel.watch.WatchInstallState
import de.dalbevik.myzel.watch.WatchPackage
import de.dalbevik.myzel.watch.rememberReposSignedLike
import de.dalbevik.myzel.watch.ui.watchInstallerLabel
import de.dalbevik.myzel.watch.ui.watchStateText
import org.evvero.R
import org.evvero.ui.details.LoadedAppDetailsItem

/**
 * Shared outer padding for every section card on this page, 16dp sideways and 8dp between cards.
 */
val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

@Composable
fun OtherSignerInfo(wp: WatchPackage) {
    WatchNote(stringResource(R.string.myzel_details_watch_installer, watchInstallerLabel(wp.installer)))
    // Only the first signer is shown, shortened; with no signers the line is omitted.
    wp.signers.firstOrNull()?.let {
        WatchNote(stringResource(R.string.myzel_details_watch_signer, shortHash(it)))
    }
    // A null result from rememberReposSignedLike ends the composable here, so no repo line is
    // shown at all; an empty list instead shows the "no repo" note.
    val repos = rememberReposSignedLike(wp) ?: return
    WatchNote(
        if (repos.isEmpty()) stringResource(R.string.myzel_details_watch_signer_no_repo)
        else stringResource(R.string.myzel_details_watch_signer_repos, repos.joinToString(", "))
    )
}

@Composable
fun WatchTaskNote(state: WatchInstallState?) {
    when (state) {
        // Unreachable and null states draw nothing, so the task note disappears rather than
        // showing an empty progress row.
        null, is WatchInstallState.Unreachable -> {}
        is WatchInstallState.Failed -> WatchNote(watchStateText(state), MaterialTheme.colorScheme.error)
        is WatchInstallState.Downloading -> WatchProgress(watchStateText(state), state.fraction)
        is WatchInstallState.Sending -> WatchProgress(watchStateText(state), state.fraction)
        else -> WatchProgress(watchStateText(state), null)
    }
}

// ── Security ─────────────────────────────────────────────────────────────────

@Composable
fun SecurityCard(item: LoadedAppDetailsItem) {
    // Without an installed signer, fall back to the suggested version's first signer.
    val signer = item.installedSigner ?: item.suggestedVersion?.signer?.sha256?.firstOrNull()
    val antiFeatures = item.antiFeatures.orEmpty()
    // The card is skipped entirely when there is neither a certificate nor an anti-feature, so no
    // empty section header is drawn.
    if (signer == null && antiFeatures.isEmpty()) return

    SectionCard(stringResource(R.string.myzel_details_security), CardSpacing) {
        signer?.let {
            DetailRow(stringResource(R.string.myzel_details_certificate)) {
                Text(it, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
            }
        }
        if (antiFeatures.isNotEmpty()) {
            DetailRow(stringResource(R.string.myzel_details_anti_features)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    antiFeatures.forEach { TagPill(it.name) }
                }
            }
        }
    }
}

@Composable
fun DetailsCard(item: LoadedAppDetailsItem) {
    SectionCard(stringResource(R.string.myzel_details_details), CardSpacing) {
        DetailRow(stringResource(R.string.myzel_details_package)) {
            Text(
                item.packageId,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (item.repositories.isNotEmpty()) {
            DetailRow(stringResource(R.string.myzel_details_sources)) {
                Text(
                    item.repositories.joinToString(", ") { it.name },
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The categories row is drawn even when the list is empty, unlike the sources row above.
        DetailRow(stringResource(R.string.myzel_details_categories)) {
            val categories = item.categories
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                categories.forEach { TagPill(it) }
            }
        }
        item.app.license?.let { license ->
            DetailRow(stringResource(R.string.myzel_details_license)) {
                LinkText(license, "https://spdx.org/licenses/$license")
            }
        }
        DetailRow(stringResource(R.string.myzel_details_added)) {
            // The "added" row is always drawn; when the date is null its label appears with no
            // value.
            item.added?.let { added ->
                Text(
                    DateUtils.formatDateTime(
                        LocalContext.current,
                        added.toEpochMilli(),
                        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
