package de.dalbevik.myzel.ui.details

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.theme.DesignColors
import de.dalbevik.myzel.watch.WatchApp
import de.dalbevik.myzel.watch.fitsWatch
import de.dalbevik.myzel.watch.isForWatch
import de.dalbevik.myzel.watch.rememberWatchInstall
import de.dalbevik.myzel.watch.ui.WatchPage
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.ui.details.AppDetailsWarnings
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey

@Composable
fun AppDetailsPage(
    item: LoadedAppDetailsItem,
    colors: DesignColors,
    scrollFraction: Float,
    showWarnings: Boolean,
    watchApp: WatchApp?,
    onNavigate: (NavigationKey) -> Unit,
) {
    // The launcher is registered on every composition but only fires for results started through
    // it; the uninstall outcome is handed to item.actions.
    val uninstallResultLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            item.actions.onUninstallResult(result)
        },
    )
    Box(
        Modifier
            .fillMaxSize()
            .drawBehind { drawRect(colors.backgroundBrush(scrollFraction)) }
    ) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // Warnings animate in and out instead of popping, so the content below shifts
            // smoothly.
            AnimatedVisibility(visible = showWarnings) {
                AppDetailsWarnings(item, CardSpacing)
            }
            // The watch card is shown only when a watch app exists for this package.
            if (watchApp != null) {
                MyzelWearCard(item, watchApp) { onNavigate(WatchPage) }
            }
            Card(modifier = CardSpacing) {
                Screenshots(item.networkState.showWarningDialog, item.phoneScreenshots)
            }
            val authorName = item.app.authorName
            // The author link is hidden when no author name is known; the same formatted string
            // serves as the list title and the button label.
            if (authorName != null) {
                val title = stringResource(R.string.app_details_more_apps_by_author, authorName)
                TextButton(
                    onClick = { onNavigate(NavigationKey.AppList(AppListType.Author(authorName, title))) },
                ) {
                    Text(stringResource(R.string.app_details_more_apps_by_author, authorName))
                }
            }
        }
    }
}

@Composable
fun WatchCard(item: LoadedAppDetailsItem, app: WatchApp) {
    val installedSigner = item.installedSigner
    // the phone app is installed, but none of the watch builds carries its signer
    val signerMismatch = !app.watchOnly && installedSigner != null &&
        app.watchVersions.none { (it.signer ?: emptyList()).contains(installedSigner) }
    val handle = rememberWatchInstall(item.app.packageName)
    val watch = handle?.watch
    // Keyed on item.versions and app so the lookup is only redone when the version list or the
    // watch app changes, not on every recomposition.
    val watchBuilds = remember(item.versions, app) {
        // Keeps the order of app.watchVersions; a watch version with no matching watch build among
        // item.versions is dropped.
        app.watchVersions.mapNotNull { watchVersion ->
            item.versions?.find {
                it.version.isForWatch() && it.version.versionCode == watchVersion.versionCode
            }?.version as? AppVersion
        }
    }
    // first build that fits the paired watch, or the first one if no watch is paired
    val version = watchBuilds.firstOrNull { watch == null || it.fitsWatch(watch.sdk) }
    SectionCard(stringResource(R.string.myzel_details_watch), CardSpacing) {
        WatchCardContent(app, signerMismatch, handle, item, version, watch)
    }
}

@Composable
fun MyzelWearCard(item: LoadedAppDetailsItem, app: WatchApp, onOpenWatch: () -> Unit) {
    val handle = rememberWatchInstall(item.app.packageName)
    val watch = handle?.watch
    // Only AppVersion entries marked for the watch are kept; an absent version list gives an empty
    // result rather than failing.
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
        // Nothing is drawn inside the card unless a watch is paired.
        if (watch != null) {
            TextButton(onClick = onOpenWatch) {
                // Falls back to showing the raw wear version code when the installed watch build
                // is not among the known versions.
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
