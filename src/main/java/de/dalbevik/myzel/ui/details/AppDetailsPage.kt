/*
 * Renders the details screen for an app whose data has already loaded. The screen has a header and
 * cards for versions, watch installation, security, details, description, screenshots and links.
 * It also has a main install/update/open pill and floating bottom pills over a blurred, glowing
 * background. AppDetails sends a loaded item to AppDetailsPage and anything else to another
 * AppDetails. Install progress comes in through item.installState: InstallStateEffects reacts to
 * it with a LaunchedEffect and two lifecycle observers, MainPill and InstallProgress display it,
 * and every tap goes back out through the item.actions callbacks. Watch support reads a WatchApp
 * and a WatchInstallHandle, shows notes on reach and running tasks, offers install/update/remove
 * pills, and can offer a watch install once a phone install finishes.
 */
package de.dalbevik.myzel.ui.details

import de.dalbevik.myzel.ui.nav.LocalBottomPillInset
import de.dalbevik.myzel.diagnose.rememberUpdateDiagnosis
import org.evvero.ui.details.AppDetailsWarnings
import de.dalbevik.myzel.watch.ui.WatchPage
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey
import androidx.navigation3.runtime.NavKey
import androidx.compose.material.icons.outlined.Person
import androidx.annotation.StringRes
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.InstallMobile
import androidx.compose.material.icons.rounded.NewReleases
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material.icons.rounded.Watch
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import de.dalbevik.design.components.CardStatus
import de.dalbevik.design.components.FloatingSurface
import de.dalbevik.design.components.LabeledRow
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.StatusTone
import de.dalbevik.design.components.TagPill
import de.dalbevik.design.components.rememberPillScrollBehavior
import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.emphasizedSpec
import de.dalbevik.myzel.ui.apps.AppBadgeRow
import de.dalbevik.myzel.ui.apps.AppBadgeState
import de.dalbevik.myzel.ui.apps.IconCircle
import de.dalbevik.myzel.ui.apps.rememberIsNew
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import de.dalbevik.myzel.watch.PairedWatch
import de.dalbevik.myzel.watch.WatchApp
import de.dalbevik.myzel.watch.WatchException
import de.dalbevik.myzel.watch.WatchInstallHandle
import de.dalbevik.myzel.watch.WatchInstallState
import de.dalbevik.myzel.watch.WatchPackage
import de.dalbevik.myzel.watch.WatchReach
import de.dalbevik.myzel.watch.WearUpdateState
import de.dalbevik.myzel.watch.isForWatch
import de.dalbevik.myzel.watch.isRunning
import de.dalbevik.myzel.watch.rememberReposSignedLike
import de.dalbevik.myzel.watch.rememberWatchApp
import de.dalbevik.myzel.watch.ui.WearUpdateNote
import de.dalbevik.myzel.watch.ui.watchInstallerLabel
import de.dalbevik.myzel.watch.ui.watchStateText
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToLong
import kotlinx.coroutines.launch
import org.evvero.LocaleChooser
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.database.Repository
import org.evvero.index.v2.PackageVersion
import org.evvero.install.InstallState
import org.evvero.ui.details.AppDetailsItem
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.details.MainButtonState
import org.evvero.ui.details.Version
import org.evvero.ui.details.VersionItem
import org.evvero.ui.repositories.RepoIcon
import org.evvero.ui.utils.launchSafe
import org.evvero.ui.utils.startActivitySafe

/**
 * Fixed width of InfoRow's label column, so the values of consecutive rows start at the same x
 * position.
 */
val VersionLabelWidth = 92.dp

/**
 * Long.format applies these patterns to epoch milliseconds in the system default zone, so the same
 * stored value can read differently on devices set to different zones; DateTime labels a version's
 * release date.
 */
val DateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * ShortDateTime drops the year; VersionsCard uses it for the "last updated" hint.
 */
val ShortDateTime = DateTimeFormatter.ofPattern("MM-dd HH:mm")

/**
 * Date-only pattern, used by addedValue.
 */
val Date = DateTimeFormatter.ofPattern("yyyy-MM-dd")

// Watch states in which the watch still has to be (re)configured.
val NEEDS_SET_UP = setOf(
    WatchException.Reason.NOT_SET_UP,
    WatchException.Reason.REFUSED,
    WatchException.Reason.VERSION,
)

/**
 * Height of every floating bottom pill and side of the round options button; a corner radius of
 * half this height gives the long pill fully round ends.
 */
val PillHeight = 52.dp

/**
 * Size of each tappable entry inside a pill: 10dp smaller than PillHeight, leaving 5dp around each
 * entry.
 */
val PillEntrySize = 42.dp

/**
 * Builds a "package:<name>" URI, which ACTION_APPLICATION_DETAILS_SETTINGS needs in order to open
 * the system app-info screen for exactly this package; the intent is started through
 * startActivitySafe.
 */
private fun openAppDetailsSettings(item: LoadedAppDetailsItem, context: Context) {
    val uri = Uri.parse("package:${item.app.packageName}")
    context.startActivitySafe(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
}

/**
 * Bottom bar with an app-info pill at the bottom centre and a round options button at the bottom
 * end, both blurring the same haze state. Tapping the options button sets the local menuOpen flag,
 * which keeps AppOptionsSheet composed until the sheet calls onDismiss.
 */
@Composable
private fun BottomPills(
    visible: Boolean,
    hazeState: HazeState,
    item: LoadedAppDetailsItem,
    context: Context
) {
    // Uses the default enter and exit transitions. Once hidden, the content leaves composition, so
    // the remembered menuOpen is dropped and the next show starts with the menu closed.
    AnimatedVisibility(visible = visible) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
        ) {
            // With height PillHeight and corner radius PillHeight / 2 the surface becomes a
            // stadium shape (52dp tall, 26dp radius).
            FloatingSurface(
                shape = RoundedCornerShape(PillHeight / 2f),
                hazeState = hazeState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .height(PillHeight),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(PillHeight)
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    BottomPillIcon(
                        icon = Icons.Default.Info,
                        contentDescription = R.string.myzel_details_app_info,
                        label = null,
                        onClick = { openAppDetailsSettings(item, context) },
                    )
                }
            }

            Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                var menuOpen by remember { mutableStateOf(false) }
                // The circle surface is PillHeight wide and the clickable box inside it is
                // PillEntrySize, so the ripple stays inside a 42dp circle centred in the 52dp
                // button.
                FloatingSurface(
                    shape = CircleShape,
                    hazeState = hazeState,
                    modifier = Modifier.size(PillHeight),
                ) {
                    Box(
                        modifier = Modifier
                            .size(PillEntrySize)
                            .clip(CircleShape)
                            .clickable { menuOpen = true },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = stringResource(R.string.options),
                        )
                    }
                }
                // The sheet exists only while menuOpen is true; its onDismiss clears the flag and
                // so removes it.
                if (menuOpen) {
                    AppOptionsSheet(item, onDismiss = { menuOpen = false })
                }
            }
        }
    }
}

/**
 * A 48dp repository icon that reports its repo id to item.actions.onRepoChanged through selectRepo
 * when tapped. With enabled false the icon still shows but taps do nothing; DetailsCardRow passes
 * false for the repository the page already shows.
 */
@Composable
fun SourceButton(
    repository: Repository,
    loadedItem: LoadedAppDetailsItem,
    enabled: Boolean,
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled) { selectRepo(loadedItem, repository) }
    ) {
        // The corner radius is 22% of the 32dp icon, about 7dp, so repo icons get rounded-square
        // corners.
        RepoIcon(repository, loadedItem.proxy,
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(32.dp * 0.22f)),
        )
    }
}

/**
 * Shows an optional "what's new" text above a selectable, collapsible description; the more/less
 * link flips the shared expanded state. The card and its title are drawn even when both texts are
 * null.
 */
@Composable
private fun DescriptionCard(
    whatsNew: String?,
    description: String?,
    expanded: MutableState<Boolean>,
) {
    DetailsCard(
        title = stringResource(R.string.description),
        modifier = CardSpacing,
    ) {
        // A null whatsNew leaves no gap, since its bottom padding belongs to the Text itself.
        if (whatsNew != null) {
            Text(
                text = whatsNew,
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.value.copy(fontSize = 15.sp),
            )
        }
        if (description != null) {
            SelectionContainer {
                descriptionText(description, expanded)
            }
            // The more/less link appears only together with a description, because only the
            // description is cut by the expanded state.
            Box(modifier = Modifier.padding(top = 8.dp)) {
                LinkText(
                    text = stringResource(if (expanded.value) R.string.myzel_details_less
                    else R.string.myzel_details_more),
                    onClick = { toggleDescription(expanded) },
                )
            }
        }
    }
}

/**
 * The single main action. It shows the install progress while installing/updating,
 * otherwise an install/update/open pill or a status label, and, when an uninstall
 * is offered, an uninstall half next to it.
 *
 * The size shown is the suggested version's; a metered connection dialog is shown
 * when requested by the install action.
 */
@Composable
fun MainPill(
    item: LoadedAppDetailsItem,
    launcher: ActivityResultLauncher<Intent>,
    wearOffered: Boolean,
) {
    // Needed by the open action to query the package manager for a launch intent.
    val context = LocalContext.current
    // Flag that makes the metered-connection dialog show. It is remembered but not saveable, so it
    // resets when the pill leaves composition or the activity is recreated.
    val confirmed = remember { mutableStateOf(false) }
    val v = item.suggestedVersion
    // Empty when there is no suggested version or no size. megabytes switches unit at 1 MiB:
    // 500,000 bytes gives 500000 / 1024 ≈ 488.3, shown as "488 KB", and 5,000,000 bytes gives
    // 5000000 / 1048576 ≈ 4.77, shown as "5 MB".
    val size = v?.size?.megabytes().orEmpty()
    // The install lambda is rebuilt only when item or v changes. On a metered network it only
    // raises the dialog flag; otherwise it starts installing v.
    val installInfo = remember(item, v) { { mainPillAction(item, v, confirmed) } }
    val mod = Modifier.padding(16.dp, 8.dp)
    // While PROGRESS, the progress bar replaces the whole pill, including any uninstall half.
    if (item.mainButtonState == MainButtonState.PROGRESS) {
        InstallProgress(item, mod)
    } else {
        // A null action means the pill is disabled and shows a status text only. LOADING and every
        // other state not listed fall to the final branch.
        val (label, action) = when (item.mainButtonState) {
            MainButtonState.INSTALL ->
                stringResource(R.string.myzel_details_install, size) to installInfo
            MainButtonState.UPDATE ->
                stringResource(R.string.myzel_details_update, size) to installInfo
            MainButtonState.NONE -> if (item.showOpenButton) {
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity; the tap then does nothing.
                stringResource(R.string.myzel_details_open) to {
                    val intent: Intent? = context.packageManager
                        .getLaunchIntentForPackage(item.packageName)
                    if (intent != null) context.startActivity(intent)
                }
            } else if (wearOffered) {
                stringResource(R.string.myzel_details_status_watch) to null
            } else {
                stringResource(R.string.myzel_details_status_up_to_date) to null
            }
            else -> stringResource(R.string.myzel_details_status_loading) to null
        }
        val uninstall = item.actions.uninstallIntent
        // The pill splits into two halves only when an uninstall intent exists and the app is not
        // in INSTALL state; otherwise a single PillButton carries the label.
        if (uninstall != null && item.mainButtonState != MainButtonState.INSTALL) {
            val scheme = MaterialTheme.colorScheme
            val isUpdate = item.mainButtonState == MainButtonState.UPDATE
            Row(
                modifier = mod,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // In UPDATE state the left half shows a fixed update title with the size
                // underneath (for example "5 MB"). In other states it shows the same label the
                // single pill would, with no subtitle.
                HalfPill(
                    text = if (isUpdate) stringResource(R.string.myzel_details_update_title)
                    else label,
                    container = scheme.primary,
                    content = scheme.onPrimary,
                    enabled = action != null,
                    modifier = Modifier.weight(1f),
                    subtitle = if (isUpdate && size.isNotEmpty()) size else null,
                    onClick = remember(action) { { action?.invoke() } },
                )
                // The uninstall intent goes through the activity-result launcher so that its
                // result comes back to item.actions.onUninstallResult.
                HalfPill(
                    text = stringResource(R.string.menu_uninstall),
                    container = scheme.error,
                    content = scheme.onError,
                    modifier = Modifier.weight(1f),
                    onClick = remember(launcher, uninstall) { { launcher.launch(uninstall) } },
                )
            }
        } else {
            PillButton(text = label, onClick = remember(action) { { action?.invoke() } }, modifier = mod, enabled = action != null)
        }
    }
    // The dialog shows only while confirmed is true; mainPillAction() receives this state and is the
    // only shown way it can become true, and dismissing sets it back to false.
    if (confirmed.value) {
        // onConfirm receives the dialog's checkbox flag. confirmInstall first calls
        // onNotWarnWhenMetered when the flag is true, then installs v if it is not null.
        MeteredConnectionDialog(
            size = v?.size,
            onConfirm = remember(item, v) { { ok: Boolean -> confirmInstall(item, v, ok) } },
            onDismiss = remember { { confirmed.value = false } },
        )
    }
}

/**
 * Stacks the scrollable details column with its top glow and overlays the bottom pills. The pill
 * scroll behaviour receives the column's nested scroll and decides whether the pills are visible.
 */
@Composable
fun AppDetailsPage(
    item: LoadedAppDetailsItem,
    onAction: (NavKey) -> Unit,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Install-state side effects are set up before any layout and run no matter which cards are
    // shown.
    InstallStateEffects(item)
    // The launcher is registered on every composition; its result goes to the current item's
    // onUninstallResult.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        item.actions.onUninstallResult(result)
    }
    // A single haze state: the column is its source, and every floating surface blurs what is
    // drawn beneath it.
    val harmonizationHazeState = rememberHazeState()
    val pillScrollBehavior = rememberPillScrollBehavior()
    val colors = LocalDesignColors.current
    // The glow radius follows the window height rather than the column width: a window 2000px tall
    // gives a radius of 900px.
    val containerHeightPx = LocalWindowInfo.current.containerSize.height.toFloat()

    Box(modifier = modifier.fillMaxSize()) {
        // Modifier order matters here. hazeSource and drawBehind come before the insets and
        // padding, so they cover the full box including the status-bar area. nestedScroll sits
        // outside verticalScroll, so the pill behaviour sees the scroll deltas.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(harmonizationHazeState)
                .drawBehind {
                    // The gradient is centred on the middle of the top edge and fades from
                    // orangeWash to transparent, drawn behind the column's content.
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
                // Bottom padding leaves room for the floating pills, above the bottom bar's pill.
                .padding(top = 12.dp, bottom = 80.dp + LocalBottomPillInset.current)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            Header(item, onBack)

            // Null when there is no watch information for this package; the value then drives the
            // warnings, the watch cards and MainPill's watch label.
            val app = rememberWatchApp(item.app.packageName)
            // Warnings are hidden for installable watch-only apps.
            val watchOnlyInstallable = app != null && app.watchOnly && item.issue == null
            // Warnings fade in and out rather than jumping when showWarnings or the watch
            // information changes.
            AnimatedVisibility(item.showWarnings && !watchOnlyInstallable) {
                AppDetailsWarnings(item, CardSpacing)
            }
            // why an installed app gets no update
            rememberUpdateDiagnosis(item)?.let { UpdateDiagnosisCard(item, it) }

            // VersionsCard gets the watch app so it can keep watch versions for watch-only apps
            // and drop them for all other apps.
            VersionsCard(item, app)
            // Only apps with watch information get a watch card: Myzel's own wear app gets a card
            // that navigates to WatchPage, and any other app gets the generic watch card.
            if (app != null) {
                if (app.own) {
                    MyzelWearCard(item, app) { openMyzelWear(onAction) }
                } else {
                    WatchCard(item, app)
                }
            }
            SecurityCard(item)
            DetailsCard(item)

            // The main pill sits below the information cards; wearOffered is true only for a
            // watch-only app, and false when app is null.
            MainPill(item, launcher, app?.watchOnly == true)

            DescriptionCard(item)

            // The screenshots card appears only with at least one phone screenshot; the
            // metered-warning flag is passed on to the screenshots.
            if (item.phoneScreenshots.isNotEmpty()) {
                SectionCard(
                    title = stringResource(R.string.myzel_details_screenshots),
                    modifier = CardSpacing,
                    fullBleed = true,
                ) {
                    Screenshots(item.networkState.showWarningDialog, item.phoneScreenshots)
                }
            }

            LinksCard(item)

            if (item.authorHasMoreThanOneApp) {
                // Relies on authorName being set whenever authorHasMoreThanOneApp is true; the !!
                // throws otherwise.
                val authorName = item.app.authorName!!
                // Resolved once here, so the author list's title and the navigation key use the
                // same localized text.
                val authorAppsLabel = stringResource(R.string.app_list_author, authorName)
                TextButton(
                    onClick = { showAuthorApps(onAction, authorAppsLabel, authorName) },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
                    AuthorButtonContent(authorName)
                }
            }
        }

        // Overlay pills, shown while the scroll behaviour reports them visible and lifted by the
        // same inset that the column adds to its bottom padding.
        BottomPills(
            item,
            harmonizationHazeState,
            pillScrollBehavior.isVisible,
            Modifier.align(Alignment.BottomCenter).padding(bottom = LocalBottomPillInset.current),
        )
    }
}

/**
 * Watch section body: a version row plus a subtitle, checked in the order watch-only, then other
 * signer, then default. It stops after the subtitle when there is no handle or the item has no
 * versions. Otherwise it shows one of three things: a "set up first" note without a watch, a "no
 * version" note naming the watch SDK, or the actions.
 */
@Composable
internal fun WatchCard(
    watchApp: WatchApp,
    isOtherSigner: Boolean,
    handle: WatchInstallHandle?,
    item: LoadedAppDetailsItem,
    latestVersion: AppVersion?,
    watch: PairedWatch?,
    columnScope: ColumnScope,
) {
    InfoRow(stringResource(R.string.myzel_details_watch_version)) {
        // The version cell is a RowScope lambda, invoked here with the row as receiver.
        watchVersionCell(latestVersion, watchApp).invoke(this)
    }
    val subtitle =
        when {
            // Watch-only is checked first, so a watch-only app never shows the other-signer
            // subtitle.
            watchApp.watchOnly -> R.string.myzel_details_watch_only_text
            isOtherSigner -> R.string.myzel_details_watch_other_signer
            else -> R.string.myzel_details_watch_text
        }
    WatchNote(stringResource(subtitle))
    // Returns after the version row and subtitle, so a missing handle or version list still leaves
    // the basic information visible.
    if (handle == null || item.versions == null) return
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        when {
            watch == null -> WatchNote(stringResource(R.string.myzel_details_watch_set_up_first))
            latestVersion == null -> WatchNote(
                stringResource(R.string.myzel_details_watch_no_version, watch.sdk),
            )
            else -> {
                val lifecycleOwner = LocalLifecycleOwner.current
                val lifecycle = lifecycleOwner.lifecycle
                // repeatOnLifecycle runs the block every time the lifecycle reaches RESUMED and
                // cancels it when the lifecycle drops below. keepChecking therefore runs again on
                // each return to the page, and a different watch keyId restarts the loop.
                val keepChecking = handle.keepChecking
                // re-check the watch state whenever the page is resumed
                LaunchedEffect(watch.keyId) {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        keepChecking()
                    }
                }
                // Both receive the same eligible latest version, so the offered install and the
                // after-install prompt agree.
                WatchActions(handle, latestVersion)
                AskAfterPhoneInstall(item, handle, latestVersion)
            }
        }
    }
}

/**
 * Public bottom-bar variant. It slides in and out by half its own height while fading, with the
 * emphasized animation spec on all four animations, and renders BottomPillsContent.
 */
@Composable
fun BottomPills(
    item: LoadedAppDetailsItem,
    hazeState: HazeState,
    actionsVisible: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current
    AnimatedVisibility(
        visible = actionsVisible,
        modifier = modifier,
        enter = slideInVertically(emphasizedSpec()) { slideInOffset(it) } +
            fadeIn(emphasizedSpec()),
        exit = slideOutVertically(emphasizedSpec()) { slideOutOffset(it) } +
            fadeOut(emphasizedSpec()),
    ) {
        BottomPillsContent(hazeState, item, context, scope = this)
    }
}

/**
 * Collects all installation state change effects.
 * This handles:
 * - Automatic user confirmation for [InstallState.UserConfirmationNeeded]
 * - Showing error dialogs
 */
@Composable
fun InstallStateEffects(item: LoadedAppDetailsItem) {
    // Remembered but not saveable, so an error dialog that was showing closes if the activity is
    // recreated.
    var showInstallError by remember { mutableStateOf(false) }

    // handle most of the installation states right here
    LaunchedEffect(item.installState) {
        // Keyed on installState, so the effect runs once for each distinct state value; a new
        // state equal to the previous one does not run it again.
        val state = item.installState
        if (state is InstallState.UserConfirmationNeeded) {
            Log.i("AppDetailsPage", "Requesting user confirmation... $state")
            // Each distinct UserConfirmationNeeded state triggers one confirmation request;
            // re-checks on resume are handled by onInstallStateEvent.
            item.actions.requestUserConfirmation(state)
        } else if (state is InstallState.Error) {
            showInstallError = true
        }
    }

    // handle error after successful download or some more install steps
    val owner = LocalLifecycleOwner.current
    // Observers are registered only once per owner, so they read the newest install state through
    // this holder instead of being registered again on every change.
    val curInstallState = rememberUpdatedState(item.installState)
    // Counter that installStateDisposable increments whenever it acts on an Error or Success
    // state.
    val otherState = remember { mutableIntStateOf(0) }
    // Keyed on owner, so this setup runs once for each lifecycle owner and its observer is removed
    // when the owner changes or the page leaves.
    DisposableEffect(owner) {
        installStateDisposable(owner, item, curInstallState, otherState, this)
    }
    // Each return to the page checks a confirmation that still waits, and cancels it after three checks.
    val confirmationAttempts = remember { mutableIntStateOf(0) }
    // A second, separate observer that re-checks pending user confirmations on each resume (see
    // onInstallStateEvent).
    DisposableEffect(owner) {
        installStateEvent(owner, item, curInstallState, confirmationAttempts, this)
    }

    val error = item.installState
    // The dialog needs both the flag and a current Error state, so it closes by itself once the
    // state moves on, even if the flag is still set.
    if (showInstallError && error is InstallState.Error) {
        InstallErrorDialog(item.name, error.msg) {
            showInstallError = false
        }
    }
}

/**
 * Integer division: an odd height of 101px gives an offset of 50px.
 */
private fun slideInOffset(fullHeight: Int): Int = fullHeight / 2

private fun slideOutOffset(fullHeight: Int): Int = fullHeight / 2

/**
 * Adds an observer that keeps isActive equal to "resumed", then checks the current install state
 * once. It cancels the download on Error or runs the next step on Success, bumping the shared
 * counter each time. The returned result removes the observer on dispose.
 */
private fun installStateDisposable(
    owner: LifecycleOwner,
    item: LoadedAppDetailsItem,
    curInstallState: State<InstallState>,
    otherState: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // When on another page, don't handle automatically and leave it to the system
    var isActive = false

    // Only ON_RESUME and ON_PAUSE change the flag; every other event keeps the previous value.
    val observer =
        LifecycleEventObserver { _, event ->
            isActive = when (event) {
                Lifecycle.Event.ON_RESUME -> true
                Lifecycle.Event.ON_PAUSE -> false
                else -> isActive
            }
        }

    // LifecycleRegistry replays the events up to the current state synchronously inside
    // addObserver, so isActive is already true below when the owner is resumed at this point.
    owner.lifecycle.addObserver(observer)

    // only react if the current state has changed
    var currentState: InstallState? = null

    // observe every recomposition when resumed again
    otherState.intValue
    // Runs once, right after registration; later lifecycle events only update isActive.
    if (isActive) {
        val state = curInstallState.value
        if (currentState != state) {
            currentState = state
            when (state) {
                // handle error as soon as we resume
                is InstallState.Error -> {
                    // The counter is bumped before cancelDownload, so code reading it sees that an
                    // error was handled.
                    otherState.intValue += 1
                    item.actions.cancelDownload()
                }
                // handle process next steps after success
                InstallState.Success -> {
                    otherState.intValue += 1
                    item.actions.processNextStep()
                }
                // nothing to do otherwise
                else -> { }
            }
        }
    }

    // Removing the observer on dispose keeps a replaced or destroyed owner from holding a stale
    // observer.
    return object : DisposableEffectResult {
        override fun dispose() {
            owner.lifecycle.removeObserver(observer)
        }
    }
}

@Composable
private fun BottomPillsRow(
    item: LoadedAppDetailsItem,
    context: Context,
) {
    // Icon size passed to the favourite button; its tappable size stays PillEntrySize.
    val pillH = 28.dp
    Row(
        modifier = Modifier.padding(5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The app-info entry appears only for an installed app (installedVersionCode set), since
        // the system screen exists only for installed packages.
        if (item.installedVersionCode != null) PillIcon(
            vector = Icons.Outlined.Info,
            contentDescription = stringResource(R.string.myzel_details_app_info),
            onClick = { openAppDetailsSettings(item, context) },
        )
        FavoriteButton(packageName = item.app.packageName, buttonSize = PillEntrySize, iconSize = pillH)
        // Sharing is offered only when the item has a share intent.
        item.actions.shareIntent?.let { intent ->
            PillIcon(
                vector = Icons.Outlined.Share,
                contentDescription = stringResource(R.string.menu_share),
                onClick = { startIntentSafely(context, intent) },
            )
        }
    }
}

/**
 * Scrollable row of source buttons: the app's own repository first, then a divider
 * and the other repositories.
 */
@Composable
private fun DetailsCardRow(item: LoadedAppDetailsItem, scope: RowScope) {
    // find returns the first match, or null when the app's repo is not in the list; in that case
    // neither that button nor the divider is drawn.
    val appRepo = item.repositories.find { it.repoId == item.app.repoId }
    val otherRepos = item.repositories.filter { it.repoId != item.app.repoId }

    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        appRepo?.let { repo ->
            SourceButton(repository = repo, loadedItem = item, enabled = false)
        }
        // The divider appears only with entries on both sides. Repos [A (current), B, C] give A
        // (disabled), divider, B, C; if the current repo is missing, just B, C.
        if (appRepo != null && otherRepos.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(24.dp)
                    .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f))
            )
        }
        otherRepos.forEach { repo ->
            SourceButton(repository = repo, loadedItem = item, enabled = true)
        }
    }
}

@Composable
fun HalfPill(
    text: String,
    container: Color,
    content: Color,
    modifier: Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Fixed 52dp height and full width, so two halves given weight(1f) in a Row share the width
    // equally. A disabled half swaps its container colour for a faint onSurface tint, and
    // clickable with Role.Button tells accessibility services this is a button.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(CircleShape)
            .background(
                if (enabled) container else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12156863f)
            )
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Disabled content is drawn in onSurface at about 38% alpha (0.38039216 ≈ 97/255), so both
        // the label and the secondary text fade together. Callers' content colour is ignored while
        // enabled is false.
        val finalContentColor = if (enabled) content else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38039216f)
        Text(
            text = text,
            color = finalContentColor,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Without subtitle the column holds one line, still centred within the fixed 52.dp
        // height.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = finalContentColor,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}


@Composable
internal fun Header(item: LoadedAppDetailsItem, onBack: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a back action a 16dp spacer takes its place, so the icon never touches the
        // screen edge.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        } else Spacer(Modifier.width(16.dp))

        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconCircle(image = item.icon, size = HeaderIconSize)
            Spacer(Modifier.width(HeaderGap))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Long names wrap to two lines, then end with an ellipsis.
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.pageTitle,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                val byAuthor = item.app.authorName
                if (byAuthor != null) {
                    Text(
                        text = stringResource(R.string.myzel_details_by, byAuthor),
                        modifier = Modifier.padding(top = 2.4.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.byline,
                    )
                }
                // The badge state is fixed to new-only, so this row never shows installed or
                // update badges.
                if (rememberIsNew(item.app.packageName)) {
                    AppBadgeRow(
                        state = AppBadgeState(isInstalled = false, hasUpdate = false, isNew = true),
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Progress indicator with a trailing control, shown during install.
 */
@Composable
internal fun InstallProgress(item: LoadedAppDetailsItem, modifier: Modifier) {
    val scheme = MaterialTheme.colorScheme
    val installState = item.installState
    // Same 52dp height, round clip and faint background as a disabled HalfPill, so the pill keeps
    // its size while switching into progress.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(CircleShape)
            .background(scheme.onSurface.copy(alpha = 0.12156863f))
            .padding(start = 24.dp, end = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only Downloading reports a fraction, so it gets a determinate bar; every other progress
        // state shows an indeterminate bar.
        if (installState is InstallState.Downloading) {
            val trackColor = scheme.outlineVariant
            // Progress is read lazily through a lambda keyed on the current state.
            val fraction = remember(installState) { { progressOf(installState) } }
            LinearProgressIndicator(
                progress = fraction,
                modifier = Modifier.weight(1f),
                trackColor = trackColor,
            )
        } else {
            val trackColor = scheme.outlineVariant
            LinearProgressIndicator(
                modifier = Modifier.weight(1f),
                trackColor = trackColor,
            )
        }
        // The trailing button is disabled once the flag has been set.
        val installRequested = remember { mutableStateOf(false) }
        // cancelInstall receives the mutable state itself, so it can flip the flag that disables
        // the button on the next recomposition.
        val onClick = remember(item) { { cancelInstall(item, installRequested) } }
        IconButton(onClick = onClick, enabled = !installRequested.value) {
            cancelIcon(scheme)
        }
    }
}

/** Content of the expanded versions list in the versions card: a header and one row per version. */
@Composable
private fun versionsCardContent(
  list: List<VersionItem>?,
  item: LoadedAppDetailsItem,
  state: MutableState<Boolean>,
  scope: AnimatedVisibilityScope,
) {
  Column(
    modifier = Modifier.padding(top = 8.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      modifier = Modifier.padding(bottom = 12.dp),
      text = stringResource(R.string.myzel_details_all_versions).uppercase(),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
    )
    list?.forEach { version ->
      Version(
        version,
        item.networkState.showWarningDialog,
        remember(item) {
          { appVersion: AppVersion -> installVersion(item, appVersion) }
        },
        item.actions.onNotWarnWhenMetered,
        remember(state) { suspend { state.value = true } },
      )
    }
  }
}

/** The eligible version's watch install / update / remove pills plus the running / status note. */
@Composable
fun WatchActions(
  handle: WatchInstallHandle,
  version: AppVersion,
) {
  val cs = MaterialTheme.colorScheme
  val task = handle.state
  handle.wearUpdate?.takeIf { w -> w !is WearUpdateState.Failed || handle.reach is WatchReach.Unreachable }
    ?.let { WearUpdateNote(it) }
  WatchTaskNote(task)
  // No install / update / remove actions while a task runs.
  if (isRunning(task)) return
  val reach = handle.reach
  val eligible = handle.app
  val reachable = reach is WatchReach.Ok && eligible != null
  if (!reachable) WatchReachNote(reach)
  val installed = eligible?.installed == true
  when {
    !installed -> {
      if (reachable && reach is WatchReach.Ok) {
        WatchNote(
          text = stringResource(R.string.myzel_details_watch_ready, reach.info.name),
          color = cs.primary,
        )
      }
      PillButton(
        text = stringResource(R.string.myzel_details_watch_install),
        onClick = remember(handle, version) {
          { watchInstallFirst(handle, version) }
        },
        enabled = reachable,
      )
    }
    else -> {
      val phoneSigners = version.signer?.sha256.orEmpty()
      val otherSigner =
        phoneSigners.isNotEmpty() && eligible.signers.isNotEmpty() &&
          eligible.signers.none { it in phoneSigners }
      val hasUpdate = !otherSigner && version.versionCode > eligible.versionCode
      if (reachable) {
        when {
          otherSigner -> {
            WatchNote(
              text =
              stringResource(R.string.myzel_details_watch_other_signer_installed, eligible.versionName),
              color = cs.error,
            )
            OtherSignerInfo(eligible)
          }
          hasUpdate -> WatchNote(
            stringResource(R.string.myzel_details_watch_update_available, eligible.versionName, version.versionName),
          )
          else -> WatchNote(
            stringResource(R.string.myzel_details_watch_installed, eligible.versionName),
            color = cs.primary,
          )
        }
      }
      if (hasUpdate) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          HalfPill(
            text = stringResource(R.string.myzel_details_watch_update),
            container = cs.primary,
            content = cs.onPrimary,
            modifier = Modifier.weight(1f),
            enabled = reachable,
            onClick = remember(handle, version) {
              { watchInstallSecond(handle, version) }
            },
          )
          HalfPill(
            text = stringResource(R.string.myzel_details_watch_remove_short),
            container = cs.error,
            content = cs.onError,
            modifier = Modifier.weight(1f),
            enabled = reachable,
            onClick = handle.uninstall,
          )
        }
      } else {
        HalfPill(
          text = stringResource(R.string.myzel_details_watch_remove),
          container = cs.error,
          content = cs.onError,
          modifier = Modifier,
          enabled = reachable,
          onClick = handle.uninstall,
        )
      }
    }
  }
}

// ── Layout ──────────────────────────────────────────────────────────────────


// ── Reusable row composables ────────────────────────────────────────────────

/** Label/value row. */
@Composable
fun InfoRow(label: String, content: @Composable RowScope.() -> Unit) {
    // Every label/value row gets the shared label width and 6dp bottom spacing.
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
    Spacer(Modifier.width(4.dp))
    CopyButton(item.app.packageName)
}

/** Category names as chips, or a "none" text when there are none. */
@Composable
private fun RowScope.CategoriesValue(item: LoadedAppDetailsItem) {
    // A null category list is treated like an empty one and shows the "none" text.
    val names = item.categories?.map { it.name } ?: emptyList()
    if (names.isEmpty()) {
        ValueText(stringResource(R.string.myzel_details_none), size = 16.sp)
    } else {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            names.forEach { TagPill(it) }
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
    // The copy button copies the full hash in upper case with colons between byte pairs: "ab12cd"
    // becomes "AB:12:CD".
    CopyButton(hash.uppercase().chunked(2).joinToString(":"))
}

@Composable
private fun RowScope.SignerChips(items: List<String>) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        items.forEach { TagPill(it) }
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
 * Reads the receiver as epoch milliseconds and formats it in the device's current zone.
 */
fun Long.format(formatter: DateTimeFormatter): String =
    formatter.format(Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()))
/** Colon-separated hex pairs; long hashes keep only the first and last four pairs. */
fun String.shortHash(): String {
    // Chunks are taken from the upper-cased string. 8 pairs or fewer are kept whole; a 32-pair
    // hash becomes the first four pairs, a "...." entry and the last four, for example
    // "AA:BB:CC:DD:....:WW:XX:YY:ZZ". An odd length leaves a one-character last chunk.
    val pairs = uppercase().chunked(2)
    return if (pairs.size <= 8) pairs.joinToString(":")
           else (pairs.take(4) + "...." + pairs.takeLast(4)).joinToString(":")
}
// ── Root entry point ────────────────────────────────────────────────────────
@Composable
fun AppDetails(
    item: AppDetailsItem?,
    onAction: (NavKey) -> Unit,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Only a fully loaded item gets this page; a null item or any other state goes to
    // org.evvero.ui.details.AppDetails with the same arguments.
    if (item is LoadedAppDetailsItem) AppDetailsPage(item, onAction, onClick, modifier)
    else org.evvero.ui.details.AppDetails(item, onAction, onClick, modifier)
}
// ── Install state ───────────────────────────────────────────────────────────
private fun installStateEvent(
    owner: LifecycleOwner,
    item: LoadedAppDetailsItem,
    state: State<InstallState>,
    intState: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // Passes every lifecycle event with the event's source owner on to onInstallStateEvent;
    // onDispose removes the observer again.
    val observer = LifecycleEventObserver { source, event ->
        onInstallStateEvent(item, state, intState, source, event)
    }
    owner.lifecycle.addObserver(observer)
    return scope.onDispose { owner.lifecycle.removeObserver(observer) }
}

/**
 * A Material link text. If there is no [url], but [onClick] is given, the behavior is similar to a normal clickable,
 * but with the color and style of a link.
 */
@Composable
internal fun LinkText(text: String, url: String? = null, onClick: (() -> Unit)? = null) {
    val ws = SpanStyle(
        color = MaterialTheme.colorScheme.primary,
        textDecoration = TextDecoration.Underline,
    )
    // With a URL the text becomes a LinkAnnotation.Url, which the default link handler opens on
    // tap, and is kept to one line with an ellipsis.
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
        // Without a URL the text only looks like a link. It is clickable only when onClick is
        // given and has no line limit.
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
    val currentInstallState = installState
    // Branch order decides the readout. A watch-only app always reads "watch", even while
    // installing, and an incompatible app is reported before any UPDATE state.
    return when {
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
    // Saveable, so the expanded version list survives rotation and process recreation.
    val versionsExpandedState = rememberSaveable { mutableStateOf(false) }
    // a watch app only has watch versions, otherwise remove the watch versions
        val versions = if (app?.watchOnly == true) {
            item.versions
        } else {
            item.versions?.filterNot { it.version.isForWatch() }
        }
    // Falls back to the first listed version when there is no suggested version; with neither, the
    // latest and changelog rows are left out.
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
                    ValueText(it)
                }
            }
            latest?.let { version ->
                InfoRow(stringResource(R.string.myzel_details_latest)) { versionNameCell(version).invoke(this) }
                InfoRow(stringResource(R.string.myzel_details_changelog)) { versionDateCell(version, item).invoke(this) }
            }
            // Without versions the files row disappears, and with it the only control that expands
            // the list.
            val versionCount = versions?.size ?: 0
            if (versionCount > 0) {
                InfoRow(stringResource(R.string.myzel_details_files)) { apkCountCell(versionCount, versionsExpandedState).invoke(this) }
            }
            item.whatsNew?.let { changelog ->
                SelectionContainer {
                    VersionNotesText(changelog)
                }
            }
            // The list animates open and closed under the rows, driven by the same state the files
            // row toggles.
            AnimatedVisibility(versionsExpandedState.value) {
                versionsCardContent(versions, item, versionsExpandedState, this)
            }
        }
}



/** The version name, emphasized. */
@Composable
private fun versionNameCell(version: PackageVersion): @Composable (RowScope.() -> Unit) = {
    ValueText(version.versionName)
}

/** The version's release date, linking to the changelog when there is one. */
@Composable
private fun versionDateCell(
    version: PackageVersion, item: LoadedAppDetailsItem,
): @Composable (RowScope.() -> Unit) = {
    val date = version.added.format(DateTime)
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
    // Installs a version picked from the list via the same installAction the main pill uses, with
    // the item's app and icon.
    item.actions.installAction(item.app, version, item.icon)
}

/** The version shown on the watch card. */
@Composable
private fun watchVersionCell(
    version: AppVersion?, watchPackage: WatchApp,
): @Composable (RowScope.() -> Unit) = {
    ValueText(
        version?.versionName ?: watchPackage.watchVersions.first().versionName,
    )
}

/** The version shown on the Myzel wear card. */
@Composable
private fun myzelWearVersionCell(
    version: AppVersion?, watchPackage: WatchApp,
): @Composable (RowScope.() -> Unit) = {
    ValueText(
        version?.versionName ?: watchPackage.watchVersions.first().versionName,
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
    // Saveable, so an open prompt survives rotation.
    var shown by rememberSaveable { mutableStateOf(false) }
    // the install state seen last, so a just finished install can be told apart
    var seenInstall by remember { mutableStateOf<InstallState?>(null) }
    // Lets the effect read the newest handle without restarting each time a new handle is passed
    // in.
    val currentHandle = rememberUpdatedState(handle)
    LaunchedEffect(item.installState) {
        // Fires only on a transition: a state that showed progress followed by Installed. Opening
        // the page on an already installed app does not ask, because seenInstall starts out null.
        val phoneInstalled = item.installState is InstallState.Installed &&
                seenInstall?.showProgress == true
        // Updated after the check, so the next state is compared with this one.
        seenInstall = item.installState
        if (phoneInstalled && currentHandle.value.askAfterInstall &&
            !isRunning(currentHandle.value.state) && currentHandle.value.app.wantsWatch(version)
        ) shown = true
    }
    if (!shown) return
    // Title and confirm label switch to update wording when the watch already has the package.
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
    // Starts installing the version on the watch through the handle.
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
    // With no watch package information, or when it is not installed, the watch always wants the
    // version.
    val watchPackage = this ?: return true
    if (!watchPackage.installed) return true
    val apk = version.signer?.sha256 ?: emptyList()
    // the installed watch package is signed by none of the version's signers
    if (apk.isNotEmpty() && watchPackage.signers.isNotEmpty() && watchPackage.signers.none { it in apk }) {
        return false
    }
    // Only a strictly higher version code counts: 12 over installed 10 is wanted, 10 over 10 is
    // not.
    return version.versionCode > watchPackage.versionCode
}

@Composable
fun OtherSignerInfo(wp: WatchPackage) {
    // Shows who installed the watch package and, when there is one, its first signer as a short
    // hash.
    WatchNote(stringResource(R.string.myzel_details_watch_installer, watchInstallerLabel(wp.installer)))
    wp.signers.firstOrNull()?.let {
        WatchNote(stringResource(R.string.myzel_details_watch_signer, it.shortHash()))
    }
    // A null result returns early without a repository note; an empty list shows the "no
    // repository" text, and otherwise the matching repository names are listed, comma-separated.
    val repos = rememberReposSignedLike(wp) ?: return
    WatchNote(
        if (repos.isEmpty()) stringResource(R.string.myzel_details_watch_signer_no_repo)
        else stringResource(R.string.myzel_details_watch_signer_repos, repos.joinToString(", "))
    )
}

@Composable
fun WatchTaskNote(state: WatchInstallState?) {
    // No note for no task or an unreachable watch. Failures show in the error colour, Downloading
    // and Sending show their fraction, and every other task state gets an indeterminate bar.
    when (state) {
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
    // The card is left out entirely when there is neither a signer nor an anti-feature.
    if (signer == null && antiFeatures.isEmpty()) return

    SectionCard(stringResource(R.string.myzel_details_security), CardSpacing) {
        signer?.let {
            // The signer is shown in full in monospace, unlike the shortened hash on the watch
            // card.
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
        // No sources row at all when the item lists no repository.
        if (item.repositories.isNotEmpty()) {
            DetailRow(stringResource(R.string.myzel_details_sources)) {
                // with more than one repository, their buttons choose the one the page shows
                if (item.repositories.size > 1) DetailsCardRow(item, this) else Text(
                    item.repositories.joinToString(", ") { it.getName(LocaleListCompat.getDefault()) ?: it.address },
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        DetailRow(stringResource(R.string.myzel_details_categories)) {
            val categories = item.categories
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Null categories leave the row's label with an empty chip area.
                categories?.forEach { TagPill(it.name) }
            }
        }
        item.app.license?.let { license ->
            DetailRow(stringResource(R.string.myzel_details_license)) {
                LinkText(license, "https://spdx.org/licenses/$license")
            }
        }
        DetailRow(stringResource(R.string.myzel_details_added)) {
            // A null date leaves the label with no value. DateUtils formats date and time with the
            // device locale and settings.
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

@Composable
internal fun infoButton(bottomPillOpen: MutableState<Boolean>) {
    // The tap only raises the shared flag; whoever owns the flag opens the pill.
    IconButton(
        onClick = { bottomPillOpen.value = true },
        modifier = Modifier.size(PillHeight),
        content = { appIcon() },
    )
}

private fun selectRepo(item: LoadedAppDetailsItem, repo: Repository) {
    // Only the repo id goes out; changing the page's repository is left to the onRepoChanged
    // action.
    item.actions.onRepoChanged(repo.repoId)
}

@Composable
private fun RowScope.addedValue(item: LoadedAppDetailsItem) {
    ValueText(item.app.added.format(Date))
}
@Composable
fun DescriptionCard(item: LoadedAppDetailsItem) {
    val description = item.description
    val summary = item.summary
    // No card at all when there is neither a summary nor a description.
    if (description == null && summary == null) return
    // Saveable, so the expanded state of the description survives rotation.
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
    // Collapsed text is cut at 6 lines with an ellipsis, and expanded text has no limit.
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
    // The order of the link rows is fixed: website, source, issues, changelog, translation, video,
    // author, email, then one row for each donation link.
    val links = buildList {
        app.webSite?.let { add(R.string.myzel_details_website to it) }
        app.sourceCode?.let { add(R.string.myzel_details_source_code to it) }
        app.issueTracker?.let { add(R.string.myzel_details_issues to it) }
        app.changelog?.let { add(R.string.myzel_details_changelog to it) }
        app.translation?.let { add(R.string.myzel_details_translation to it) }
        app.video?.let {
            // The video link is localized; when no best locale matches, no video row is added.
            LocaleChooser.getBestLocale(it, LocaleListCompat.getDefault())?.let { v ->
                add(R.string.myzel_details_video to v)
            }
        }
        app.authorWebSite?.let { add(R.string.myzel_details_author to it) }
        // The mailto: prefix makes the URL handler open a mail app; it is stripped again for
        // display.
        app.authorEmail?.let { add(R.string.myzel_details_email to "mailto:$it") }
        item.donateLinks.forEach { add(R.string.myzel_details_donate to it) }
    }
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
    // On a metered network only the dialog flag is set and nothing downloads yet. Otherwise a null
    // version does nothing, and any other version starts installing.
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
 * Runs when the metered dialog is confirmed. It stops future warnings first if the user asked,
 * then installs the same version the pill offered.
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
 * The cast holds only for a Downloading state; InstallProgress calls this only inside its
 * Downloading branch.
 */
private fun progressOf(state: InstallState): Float = (state as InstallState.Downloading).progress

private fun cancelInstall(item: LoadedAppDetailsItem, cancelling: MutableState<Boolean>) {
    // A second tap, even one before the disabled button recomposes, does not call cancelInstall
    // again.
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



@Composable
fun PillIcon(
    vector: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(PillEntrySize),
    ) {
        Icon(
            vector,
            contentDescription,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

private fun onInstallStateEvent(
    item: LoadedAppDetailsItem,
    installState: State<InstallState>,
    confirmationAttempts: MutableIntState,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // Only ON_RESUME matters; a pending confirmation is checked on each return to the page.
    if (event == Lifecycle.Event.ON_RESUME) {
        val state = installState.value
        // re-check after ON_RESUME and cancel after 3 attempts
        if (state is InstallState.UserConfirmationNeeded) {
            // The shared counter limits re-checks: resumes one to three call
            // checkUserConfirmation, and the fourth resume with a confirmation still pending
            // cancels the install.
            if (confirmationAttempts.value < 3) {
                confirmationAttempts.value++
                item.actions.checkUserConfirmation(state)
            } else {
                item.actions.cancelInstall()
            }
        }
    }
}

private fun MutableState<Boolean>.hide() {
    this.value = false
}

private fun showAuthorApps(onAction: (NavKey) -> Unit, title: String, authorName: String) {
    // The localized title and the author name travel together in the navigation key, and the list
    // screen filters by the name.
    onAction(NavigationKey.AppList(AppListType.Author(title = title, authorName = authorName)))
}

private fun openMyzelWear(onAction: (NavKey) -> Unit) {
    onAction(WatchPage)
}

@Composable
private fun AuthorButtonContent(authorName: String) {
    Icon(Icons.Outlined.Person, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
    Text(stringResource(R.string.app_details_more_apps_by_author, authorName))
}

@Composable
private fun BottomPillIcon(icon: ImageVector, @StringRes contentDescription: Int, label: String?, onClick: () -> Unit) {
    // A non-null label replaces the string resource as the content description.
    PillIcon(icon, label ?: stringResource(contentDescription), onClick)
}

/** A card with a title, like [SectionCard]. */
@Composable
fun DetailsCard(title: String, modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Thin wrapper that keeps the caller's modifier and content and adds nothing else.
    SectionCard(title = title, modifier = modifier, content = content)
}

/** The floating bottom bar: app info, favourite and share, and the round options button. */
@Composable
private fun BottomPillsContent(hazeState: HazeState, item: LoadedAppDetailsItem, context: Context, scope: AnimatedVisibilityScope) {
    var menuOpen by remember { mutableStateOf(false) }
    // A long pill holding info, favourite and share next to a round options button, 8dp apart and
    // 16dp above the navigation bar.
    Row(
        modifier = Modifier.navigationBarsPadding().padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FloatingSurface(shape = RoundedCornerShape(PillHeight / 2f), hazeState = hazeState) {
            BottomPillsRow(item, context)
        }
        FloatingSurface(shape = CircleShape, hazeState = hazeState, modifier = Modifier.size(PillHeight)) {
            Box(contentAlignment = Alignment.Center) {
                PillIcon(Icons.Default.MoreVert, stringResource(R.string.options)) { menuOpen = true }
            }
        }
    }
    // The sheet is composed outside the Row, so it is not laid out inside the bar.
    if (menuOpen) AppOptionsSheet(item, onDismiss = { menuOpen = false })
}

/** Why the watch cannot be reached now. */
@Composable
private fun WatchReachNote(reach: WatchReach) {
    WatchNote(
        stringResource(
            when {
                // Setup problems are matched through NEEDS_SET_UP before the general unreachable
                // case; any other reach state reads as connecting.
                reach is WatchReach.Unreachable && reach.reason in NEEDS_SET_UP -> R.string.myzel_details_watch_set_up_first
                reach is WatchReach.Unreachable -> R.string.myzel_details_watch_waiting_for_watch
                else -> R.string.myzel_details_watch_connecting
            }
        )
    )
}

/** A watch task's note with its progress bar, indeterminate without a [fraction]. */
@Composable
private fun WatchProgress(text: String, fraction: Float?) {
    WatchNote(text)
    // A fraction gives a determinate bar under the note; null gives an indeterminate one.
    if (fraction != null) {
        LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
    } else {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
    }
}

/** The repository has versions of the app, but none runs on this device. */
private fun LoadedAppDetailsItem.isIncompatible(): Boolean =
    !versions.isNullOrEmpty() && versions.none { it.version.isCompatible }

/** The body of the "install on the watch too?" dialog. */
@Composable
private fun askWatchDialogContent(item: LoadedAppDetailsItem, version: AppVersion, handle: WatchInstallHandle) {
    // The prompt names the app and the version that would be installed on the watch.
    WatchNote("${item.name} ${version.versionName}")
}

@Composable
private fun appIcon() {
    Icon(Icons.Outlined.Info, contentDescription = stringResource(R.string.myzel_details_app_info))
}

/** The summary, the description (cut while collapsed) and the more/less link. */
@Composable
private fun descriptionBody(summary: String?, description: String?, expanded: MutableState<Boolean>, scope: ColumnScope) {
    // The summary is never cut; only the description below it obeys the expanded state.
    if (summary != null) {
        Text(summary, modifier = Modifier.padding(bottom = 8.dp), style = MaterialTheme.typography.value.copy(fontSize = 15.sp))
    }
    if (description != null) {
        SelectionContainer { descriptionText(description, expanded) }
        // The more/less link flips the same state that limits the description's lines.
        Box(modifier = Modifier.padding(top = 8.dp)) {
            LinkText(
                text = stringResource(if (expanded.value) R.string.myzel_details_less else R.string.myzel_details_more),
                onClick = { toggleDescription(expanded) },
            )
        }
    }
}
