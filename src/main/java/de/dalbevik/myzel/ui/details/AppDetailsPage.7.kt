package de.dalbevik.myzel.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import de.dalbevik.design.components.LabeledRow
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToLong
import org.evvero.R
import org.evvero.ui.details.AppDetailsItem
import org.evvero.ui.details.LoadedAppDetailsItem

// ── Layout ──────────────────────────────────────────────────────────────────

val HeaderIconSize = 58.dp * 1.2f
/**
 * Both header sizes are scaled by the same 1.2 factor, so the icon and the gap keep their
 * proportion to each other.
 */
val HeaderGap = 12.dp * 1.2f
private val VersionLabelWidth = 92.dp
val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

// ── Reusable row composables ────────────────────────────────────────────────

/** Label/value row. */
@Composable
fun InfoRow(label: String, content: @Composable RowScope.() -> Unit) {
    LabeledRow(
        label = label,
        modifier = Modifier.padding(bottom = 6.dp),
        labelWidth = VersionLabelWidth,
        content = content,
    )
}

/** Package name value with a copy button. */
@Composable
private fun RowScope.PackageNameValue(item: LoadedAppDetailsItem) {
    Text(
        // zero-width spaces after the dots allow line breaks inside long package names
        text = item.app.packageName.replace(".", ".\u200b"),
        modifier = Modifier.weight(1f, fill = false),
        style = MaterialTheme.typography.mono.copy(fontSize = 14.sp),
    )
    // The weight with fill = false lets the text shrink and wrap before the copy button is pushed
    // out of the row.
    Spacer(Modifier.width(4.dp))
    CopyButton(item.app.packageName)
}

/** Category names as chips, or a "none" text when there are none. */
@Composable
private fun RowScope.CategoriesValue(item: LoadedAppDetailsItem) {
    // A null category list and an empty one both produce the "none" text.
    val names = item.categories?.map { it.name } ?: emptyList()
    if (names.isEmpty()) {
        ValueText(stringResource(R.string.myzel_details_none), fontSize = 16.sp)
    } else {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            CategoryChips(names)
        }
    }
}

/** Shortened signer hash; the copy button copies the full colon-separated hash. */
@Composable
private fun RowScope.SignerValue(hash: String) {
    Text(
        text = hash.shortHash(),
        modifier = Modifier.weight(1f, fill = false),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.mono.copy(fontSize = 12.sp),
    )
    Spacer(Modifier.width(4.dp))
    // The copied text is the full hash in the same uppercase colon-separated form that shortHash
    // uses, so it still matches the visible prefix and suffix.
    CopyButton(hash.uppercase().chunked(2).joinToString(":"))
}

@Composable
private fun RowScope.SignerChips(items: List<String>) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        SecurityChips(items)
    }
}

@Composable
private fun VersionNotesText(notes: String) {
    Text(
        text = notes.trim(),
        modifier = Modifier.padding(top = 4.dp, bottom = 6.dp),
        style = small(MaterialTheme.typography, 13.sp),
    )
}

@Composable
fun WatchNote(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 6.dp),
        color = color,
        style = small(MaterialTheme.typography, 13.sp),
    )
}

// ── Formatting helpers ──────────────────────────────────────────────────────
fun Long.megabytes(): String = if (this < 1024 * 1024) "${(this / 1024.0).roundToLong()} KB"
                               else "${(this / 1048576.0).roundToLong()} MB"
/**
 * The result uses the device's current time zone, so the same millisecond value can show a
 * different date on another device.
 */
fun Long.format(formatter: DateTimeFormatter): String =
    formatter.format(Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()))
/** Colon-separated hex pairs; long hashes keep only the first and last four pairs. */
fun String.shortHash(): String {
    // Each pair of hex characters is one byte, so a 64-character SHA-256 hex string gives 32
    // pairs. An odd-length input leaves a single character as the last chunk.
    val pairs = uppercase().chunked(2)
    // Eight pairs or fewer are shown in full. Longer hashes keep four pairs on each side around a
    // "...." chunk, for example "AB:CD:EF:01:....:9A:BC:DE:F0".
    return if (pairs.size <= 8) pairs.joinToString(":")
           else (pairs.take(4) + "...." + pairs.takeLast(4)).joinToString(":")
}
// ── Root entry point ────────────────────────────────────────────────────────
@Composable
fun AppDetails(
    item: AppDetailsItem,
    onAction: (ActionState?) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only a fully loaded item gets this page. Every other state falls through to the default
    // details screen with the same callbacks.
    if (item is LoadedAppDetailsItem) AppDetailsPage(item, onAction, onClick, modifier)
    else org.evvero.ui.details.AppDetails(item, onAction, onClick, modifier)
}
// ── Install state ───────────────────────────────────────────────────────────
private fun installStateEvent(
    owner: LifecycleOwner,
    item: LoadedAppDetailsItem,
    state: State<*>,
    intState: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The observer captures item, state and intState, so each lifecycle event is judged against
    // the values from when the effect was set up.
    val observer = LifecycleEventObserver { source, event ->
        onInstallStateEvent(item, state, intState, source, event)
    }
    owner.lifecycle.addObserver(observer)
    // Removing the observer on dispose keeps it from outliving the composition. Without this,
    // events would keep reaching a stale item after the page leaves the screen.
    return scope.onDispose { owner.lifecycle.removeObserver(observer) }
}
