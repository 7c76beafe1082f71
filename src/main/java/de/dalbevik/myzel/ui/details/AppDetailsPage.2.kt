package de.dalbevik.myzel.ui.details

import android.content.ClipData
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.rememberPillScrollBehavior
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.myzel.watch.rememberWatchApp
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import kotlinx.coroutines.launch
import org.evvero.R
import org.evvero.ui.details.LoadedAppDetailsItem

val CardSpacing: Modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

@Composable
fun AppDetailsPage(
    item: LoadedAppDetailsItem,
    onAction: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    InstallStateEffects(item)
    // The launcher is registered on every composition; its result goes to onLauncherResult
    // together with the current item.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onLauncherResult(item, result)
    }
    val harmonizationHazeState = rememberHazeState()
    val pillScrollBehavior = rememberPillScrollBehavior()
    val colors = LocalDesignColors.current
    // Window height rather than the column's height sizes the glow, so it stays the same when the
    // scrollable content grows.
    val containerHeightPx = LocalWindowInfo.current.containerSize.height.toFloat()

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(harmonizationHazeState)
                .drawBehind {
                    // The glow is centred at the top edge with a radius of 45% of the window
                    // height, so on a 2000 px tall window it fades out 900 px down, whatever the
                    // content's width.
                    val ray = Brush.radialGradient(
                        colors = listOf(colors.orangeWash, Color.Transparent),
                        center = Offset(size.width * 0.5f, 0f),
                        radius = containerHeightPx * 0.45f,
                    )
                    drawRect(brush = ray)
                }
                .windowInsetsPadding(WindowInsets.statusBars)
                .nestedScroll(pillScrollBehavior.nestedScrollConnection)
                .verticalScroll(rememberScrollState())
                // Bottom padding leaves room for the floating pills.
                .padding(top = 12.dp, bottom = 80.dp)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            Header(item, onBack)

            val app = rememberWatchApp(item.app.packageName)
            // Warnings are hidden for installable watch-only apps.
            val watchOnlyInstallable = app != null && app.watchOnly && item.issue == null
            // Warnings show only when the item asks for them and the app is not a watch-only app
            // with no issue.
            AnimatedVisibility(item.showWarnings && !watchOnlyInstallable) {
                WarningsContent(item)
            }

            VersionsCard(item, app)
            // With no watch app entry for this package, neither watch card is shown.
            if (app != null) {
                if (app.own) {
                    MyzelWearCard(item, app) { openMyzelWear(onAction) }
                } else {
                    WatchCard(item, app)
                }
            }
            SecurityCard(item)
            DetailsCard(item)

            MainPill(item, launcher, app?.watchOnly == true)

            DescriptionCard(item)

            if (item.phoneScreenshots.isNotEmpty()) {
                SectionCard(
                    title = stringResource(R.string.myzel_details_screenshots),
                    modifier = CardSpacing,
                    fullBleed = true,
                ) {
                    ScreenshotsContent(item)
                }
            }

            LinksCard(item)

            if (item.authorHasMoreThanOneApp) {
                // The non-null assertion relies on authorHasMoreThanOneApp being true only when
                // authorName is set; if that ever changes, this throws while composing.
                val authorName = item.app.authorName!!
                val authorAppsLabel = stringResource(R.string.app_list_author, authorName)
                TextButton(
                    onClick = { showAuthorApps(onAction, authorAppsLabel, authorName) },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
                    AuthorButtonContent(authorName)
                }
            }
        }

        // The pills are placed after the Column so they draw above it, pinned to the bottom of the
        // Box.
        BottomPills(
            item,
            harmonizationHazeState,
            pillScrollBehavior.isVisible,
            Modifier.align(Alignment.BottomCenter),
        )
    }
}
