/*
 * Compose building blocks and the main screen for an app's details page: spacing and size
 * constants, text styles derived from the theme's Typography, small widgets for values, label rows
 * and copying text, and the page itself. AppDetailsPage stacks an animated warnings block, an
 * optional watch card, a screenshots card and an author link in one vertically scrolling column
 * over a background that follows the scroll fraction. Both watch cards pick a watch build by
 * matching the catalog's watch version codes against the loaded versions marked for watch,
 * preferring one that fits the paired watch's SDK. The page leaves itself only through the
 * onNavigate callback.
 */
package de.dalbevik.myzel.ui.details

import android.content.ClipData
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.components.LabeledRow
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.theme.DesignColors
import de.dalbevik.myzel.watch.WatchApp
import de.dalbevik.myzel.watch.fitsWatch
import de.dalbevik.myzel.watch.isForWatch
import de.dalbevik.myzel.watch.rememberWatchInstall
import de.dalbevik.myzel.watch.ui.WatchPage
import kotlinx.coroutines.launch
import androidx.navigation3.runtime.NavKey
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.ui.details.AppDetailsWarnings
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey

// components

val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

/**
 * Scaled by 1.2, so the header icon is 69.6dp.
 */
val HeaderIconSize = 58.dp * 1.2f

/**
 * 12dp scaled by 1.2 gives a 14.4dp gap.
 */
val HeaderGap = 12.dp * 1.2f

val DetailLabelWidth = 100.dp

/**
 * Starts from titleLarge and fixes size, weight and line height, so only the remaining attributes
 * come from the theme.
 */
val Typography.pageTitle: TextStyle
    get() = titleLarge.copy(fontSize = 27.984.sp, fontWeight = FontWeight.Bold, lineHeight = 35.616.sp)

/**
 * Through small, 15.552sp gets a line height of about 20.736sp.
 */
val Typography.byline: TextStyle
    get() = small(this, 15.552.sp)

/**
 * 14sp gives a line height of about 18.67sp, with medium weight.
 */
val Typography.value: TextStyle
    get() = small(this, 14.sp, FontWeight.Medium)

/**
 * Keeps the size, weight and line height of value and swaps only the font family.
 */
val Typography.mono: TextStyle
    get() = value.copy(
        fontFamily = FontFamily.Monospace,
    )

/**
 * Only fontSize is overridden, so the line height stays the one derived from 14sp; size 20.sp
 * still uses about 18.67sp.
 */
@Composable
fun ValueText(text: String, mono: Boolean = false, size: TextUnit = 14.sp) {
    Text(
        text = text,
        style = (if (mono) MaterialTheme.typography.mono
        else MaterialTheme.typography.value).copy(fontSize = size),
    )
}

/**
 * Builds on bodySmall with a line height of four thirds of the font size, and weight is passed
 * straight into copy.
 */
fun small(
    typography: Typography,
    fontSize: TextUnit,
    weight: FontWeight? = null
): TextStyle =
    typography.bodySmall.copy(
        fontSize = fontSize,
        fontWeight = weight,
        lineHeight = fontSize * 1.3333334f
    )

/** Label/value row of the details cards, with the wider [DetailLabelWidth] label column. */
@Composable
fun DetailRow(label: String, content: @Composable RowScope.() -> Unit) {
    // Each row gets 6dp of bottom padding, so consecutive rows are spaced without extra spacers.
    LabeledRow(
        label = label,
        modifier = Modifier.padding(bottom = 6.dp),
        labelWidth = DetailLabelWidth,
        content = content,
    )
}

/**
 * An 18dp rounded tap target with a 14dp icon that copies text to the clipboard as a plain-text
 * clip labelled "package".
 */
@Composable
fun CopyButton(text: String) {
    val clipboard = LocalClipboard.current
    // setClipEntry is a suspend call, so clicks launch it in a scope tied to this composition.
    val scope = rememberCoroutineScope()
    // The same string serves as the click label and the icon's content description for
    // accessibility services.
    val label = stringResource(R.string.myzel_details_copy)
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(18.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClickLabel = label) {
                scope.launch { clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("package", text))) }
            },
    ) {
        Icon(Icons.Rounded.ContentCopy, contentDescription = label, modifier = Modifier.size(14.dp))
    }
}

@Composable
fun AppDetailsPage(
    item: LoadedAppDetailsItem,
    colors: DesignColors,
    scrollFraction: Float,
    showWarnings: Boolean,
    watchApp: WatchApp?,
    onNavigate: (NavKey) -> Unit,
) {
    // Registered during every composition, as the result API requires; results are handed to
    // item.actions.onUninstallResult.
    val uninstallResultLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            item.actions.onUninstallResult(result)
        },
    )
    // drawBehind repaints the brush whenever scrollFraction changes without recomposing the
    // column.
    Box(
        Modifier
            .fillMaxSize()
            .drawBehind { drawRect(colors.backgroundBrush(scrollFraction)) }
    ) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // Warnings slide in and out with showWarnings instead of appearing abruptly.
            AnimatedVisibility(visible = showWarnings) {
                AppDetailsWarnings(item, CardSpacing)
            }
            // Shown only when a WatchApp is supplied; its button navigates to WatchPage.
            if (watchApp != null) {
                MyzelWearCard(item, watchApp) { onNavigate(WatchPage) }
            }
            Card(modifier = CardSpacing) {
                Screenshots(item.networkState.showWarningDialog, item.phoneScreenshots)
            }
            val authorName = item.app.authorName
            // The same localized title is used for the button text and for the author list the tap
            // opens.
            if (authorName != null) {
                val title = stringResource(R.string.app_details_more_apps_by_author, authorName)
                TextButton(
                    onClick = { onNavigate(NavigationKey.AppList(AppListType.Author(title = title, authorName = authorName))) },
                ) {
                    Text(stringResource(R.string.app_details_more_apps_by_author, authorName))
                }
            }
        }
    }
}

@Composable
fun WatchCard(item: LoadedAppDetailsItem, app: WatchApp) {
    // Read into a local so the null check holds; a watch version whose signer list is null counts
    // as having no signers.
    val installedSigner = item.installedSigner
    // the phone app is installed, but none of the watch builds carries its signer
    val signerMismatch = !app.watchOnly && installedSigner != null &&
        app.watchVersions.none { (it.signer ?: emptyList()).contains(installedSigner) }
    // With no handle, watch is null and the version choice falls back to the first matching build.
    val handle = rememberWatchInstall(item.app.packageName)
    val watch = handle?.watch
    // Keeps catalog order and drops codes with no loaded watch build that is an AppVersion;
    // catalog codes 30, 20 with only 20 loaded yield just the 20 build.
    val watchBuilds = remember(item.versions, app) {
        app.watchVersions.mapNotNull { watchVersion ->
            item.versions?.find {
                it.version.isForWatch() && it.version.versionCode == watchVersion.versionCode
            }?.version as? AppVersion
        }
    }
    // first build that fits the paired watch, or the first one if no watch is paired
    val version = watchBuilds.firstOrNull { watch == null || it.fitsWatch(watch.sdk) }
    // The computed state is passed with the section's scope to another WatchCard overload that
    // draws the body.
    SectionCard(stringResource(R.string.myzel_details_watch), CardSpacing) {
        WatchCard(app, signerMismatch, handle, item, version, watch, this)
    }
}

@Composable
fun MyzelWearCard(item: LoadedAppDetailsItem, app: WatchApp, onOpenWatch: () -> Unit) {
    val handle = rememberWatchInstall(item.app.packageName)
    val watch = handle?.watch
    // Recomputed only when item.versions changes; a null list yields no builds.
    val phoneWatchVersions = remember(item.versions) {
        (item.versions ?: emptyList()).mapNotNull { versionItem ->
            (versionItem.version as? AppVersion)?.takeIf { it.isForWatch() }
        }
    }
    // first build that fits the paired watch, or the first one if no watch is paired
    val version = app.watchVersions.mapNotNull { watchVersion ->
        phoneWatchVersions.find { it.versionCode == watchVersion.versionCode }
    }.firstOrNull { watch == null || it.fitsWatch(watch.sdk) }
    SectionCard(stringResource(R.string.myzel_details_watch), CardSpacing) {
        // Without a paired watch the section stays empty.
        if (watch != null) {
            TextButton(onClick = onOpenWatch) {
                // Shows the name of the build matching the watch's installed wear version code, or
                // the raw code in a formatted string when no loaded build matches.
                val versionName = phoneWatchVersions.find {
                    it.versionCode == watch.wearVersionCode
                }?.versionName
                ValueText(
                    versionName ?: stringResource(R.string.myzel_details_wear_code, watch.wearVersionCode),
                    mono = true,
                )
            }
        }
    }
}
