/*
 * Renders the install history as a lazily built list, with a status pill on each entry.
 * HistoryList can put a recording switch above the entries. The switch reads its state from
 * enabled and reports changes through onToggle, so the caller owns that state. Each row takes its
 * name, time and version text from the item's event, and EventPill picks the pill label and
 * colours from that same event's type. A null enabled hides the switch, while false keeps the
 * switch visible and dims the rows.
 */
package de.dalbevik.myzel.ui.history

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.dalbevik.design.myzel.SettingsGroup
import de.dalbevik.design.myzel.SwitchRow
import de.dalbevik.design.components.TagPill
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.myzel.ui.apps.NameWithPills
import de.dalbevik.myzel.ui.apps.RowIcon
import de.dalbevik.myzel.ui.apps.selectedColors
import de.dalbevik.myzel.ui.compat.ListItem

import org.evvero.R
import org.evvero.history.HistoryEvent
import org.evvero.history.InstallEvent
import org.evvero.ui.history.HistoryItem
import org.evvero.ui.utils.VersionLine
import org.evvero.ui.utils.asRelativeTimeString

@Suppress("LongMethod")
@Composable
fun HistoryList(
    list: List<HistoryItem>,
    enabled: Boolean?,
    onToggle: (Boolean) -> Unit,
    values: PaddingValues,
) {
    LazyColumn(contentPadding = values) {
        // A null flag means no switch is shown at all; both false and true show it.
        if (enabled != null) {
            item {
                SettingsGroup(null) {
                    row { position ->
                        SwitchRow(
                            position = position,
                            title = stringResource(R.string.install_history_switch),
                            checked = enabled,
                            onCheckedChange = onToggle,
                        )
                    }
                }
            }
        }
        // Only a true flag gives the empty-state text, so both false and null show the
        // disabled-state message instead.
        if (list.isEmpty()) {
            item {
                Text(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    text = stringResource(
                        if (enabled == true) R.string.install_history_empty_state
                        else R.string.install_history_disabled_state,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            // Keys join the event time and package name with a hyphen, so rows keep their identity
            // when entries are added or reordered; every row shares one content type.
            items(
                list,
                key = { item -> "${item.event.time}-${item.event.packageName}" },
                contentType = { "item" },
            ) { item ->
                val event = item.event
                // Rows are never shown as selected; the shared selection palette is used with
                // selection off.
                val colors = selectedColors(selected = false)
                // dim the entries while history recording is switched off
                val alpha = if (enabled == false) Modifier.alpha(0.5f) else Modifier
                // The headline falls back to the package name when the event has no display name.
                ListItem(
                    headlineContent = {
                        NameWithPills(event.name ?: event.packageName) { EventPill(event) }
                    },
                    modifier = alpha,
                    supportingContent = {
                        val relTime = asRelativeTimeString(event.time)
                        if (event is InstallEvent) {
                            // Install events show the version change beside the relative time, and
                            // any other event shows only the time.
                            VersionLine(event.oldVersionName, event.versionName, relTime)
                        } else {
                            Text(text = relTime)
                        }
                    },
                    leadingContent = {
                        RowIcon(item.iconModel)
                    },
                    colors = colors,
                )
            }
        }
    }
}

@Composable
fun EventPill(event: HistoryEvent) {
    val scheme = MaterialTheme.colorScheme
    val palette = LocalDesignColors.current
    // An install with a previous version name counts as an update, one without it as a fresh
    // install, and every non-install event as a removal. Each case pairs a label with a container
    // colour and its matching content colour.
    val (textRes, tint, onTint) = when (event) {
        is InstallEvent -> when (event.oldVersionName != null) {
            true -> Triple(R.string.myzel_tag_update, scheme.primary, scheme.onPrimary)
            false -> Triple(R.string.myzel_tag_installed, palette.positive, palette.onPositive)
        }
        else -> Triple(R.string.myzel_tag_removed, scheme.error, scheme.onError)
    }

    TagPill(
        text = stringResource(textRes),
        container = tint,
        onContainer = onTint,
    )
}
