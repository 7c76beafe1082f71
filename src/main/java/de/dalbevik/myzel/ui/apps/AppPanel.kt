/*
 * Builds the control panel for one app: a status display on top and a grid of eight keys below.
 * Each key is described by a PanelAction, and a null onClick greys that key out.
 * rememberAppPanelHost holds the dialog and uninstall state and turns the panel's requests into
 * calls on the managers reached through the Hilt entry point. AppPanel reads the app's prefs,
 * favourites, repository and update data to choose each key's label, LED and handler, and
 * PanelKeyCell draws one key in either the dalbevik or the older design. Database work and
 * installs run on the entry point's IO scope, and UI callbacks switch back to the main thread.
 */
package de.dalbevik.myzel.ui.apps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.Update
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.Watch
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.design.components.DeviceDisplay
import de.dalbevik.design.components.Led
import de.dalbevik.design.components.StatusTone
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.isDalbevikDesign
import de.dalbevik.myzel.ui.MyzelLogo
import de.dalbevik.myzel.ui.MyzelLogoColor
import de.dalbevik.myzel.ui.compat.IgnoreIssueDialog
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import de.dalbevik.myzel.ui.nav.displayName
import de.dalbevik.myzel.watch.WatchReach
import de.dalbevik.myzel.watch.fitsWatch
import de.dalbevik.myzel.watch.isRunning
import de.dalbevik.myzel.watch.rememberWatchApp
import de.dalbevik.myzel.watch.rememberWatchInstall
import org.evvero.R
import org.evvero.database.AppPrefs
import org.evvero.database.AppVersion
import org.evvero.ui.apps.AppUpdateItem
import org.evvero.ui.apps.AppWithIssueItem
import org.evvero.ui.apps.MyAppItem
import org.evvero.ui.apps.MyInstalledAppItem
import org.evvero.ui.utils.launchSafe
import org.evvero.ui.utils.startActivitySafe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared by both designs, so every key row has the same height whichever branch of AppPanel draws
 * it.
 */
internal val KeyHeight = 58.dp
/**
 * Clips the dalbevik key grid, so that the divider-coloured background showing between the keys
 * gets rounded outer corners.
 */
internal val DalbevikGridShape = RoundedCornerShape(10.dp)

/**
 * Looks the entry point up from the application behind the context, so callers wrap it in
 * remember(context) to avoid a lookup on every recomposition.
 */
internal fun appPanelTools(context: Context): AppPanelEntryPoint =
    EntryPointAccessors.fromApplication(context, AppPanelEntryPoint::class.java)

/**
 * Baut den [AppPanelHost]: Dialoge für Updates im getakteten Netz und für
 * ignorierte Probleme, Deinstallation über einen Activity-Result-Launcher und
 * Installation der vorgeschlagenen Version.
 */
@Composable
internal fun rememberAppPanelHost(
    onOpenApp: (String) -> Unit,
    onClose: () -> Unit,
    iconModelFor: (String) -> Any?,
    bottomPadding: Dp = 0.dp,
): AppPanelHost {
    // The same context is used for the entry point and, inside the last host lambda, for the "no
    // version" toast.
    val context = LocalContext.current
    // All managers used below come from this one entry point, fetched again only when the context
    // changes.
    val tools = remember(context) { appPanelTools(context) }
    // A non-null value shows the metered-connection dialog for this update, and dismissing the
    // dialog sets it back to null.
    var meteredUpdate by remember { mutableStateOf<AppUpdateItem?>(null) }
    // A non-null value shows the ignore-issue dialog, and both of its buttons reset the value to
    // null.
    var issueToIgnore by remember { mutableStateOf<AppWithIssueItem?>(null) }
    // Remembers which app the uninstall intent was started for, because the activity result
    // carries no package name of its own.
    var uninstalling by remember { mutableStateOf<MyAppItem?>(null) }
    // In der Vorschau gibt es keine Activity, die ein Ergebnis liefern könnte.
    val launcher = if (LocalInspectionMode.current) {
        // With a null launcher, the uninstall lambda below does nothing in the preview, because
        // launchSafe is called through ?.
        null
    } else {
        // The result is first passed to the install manager with the app's package and name, and
        // then uninstalling is cleared so that a later result can't be credited to a stale app.
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            uninstalling?.let { app ->
                tools.appInstallManager().onUninstallResult(app.packageName, app.name, result)
            }
            // This is cleared even when uninstalling was already null, so the state is always
            // empty after any result.
            uninstalling = null
            // Only RESULT_OK closes the panel, so a cancelled uninstall leaves the panel open on
            // the same app.
            if (result.resultCode == Activity.RESULT_OK) {
                onClose()
            }
        }
    }
    // Starts the update in the background and closes the panel right away, without waiting for the
    // download. Both the direct path and the metered dialog's confirm button go through here.
    val startUpdate = { update: AppUpdateItem ->
        tools.ioScope().launch {
            // This runs on the entry point's IO scope rather than a composition scope, so leaving
            // the screen does not cancel the update.
            tools.updatesManager().updateApp(update)
        }
        onClose()
    }
    // Resolved here during composition, because stringResource can't be called from the coroutine
    // callback in installSuggested that later formats it with the app's name.
    val noVersion = stringResource(R.string.myzel_panel_no_version)
    // The dialog receives the update's size for display. Its confirm button can also switch off
    // future metered warnings before the update starts.
    meteredUpdate?.let { update ->
        MeteredConnectionDialog(
            update.update.size,
            { dontWarnAgain: Boolean ->
                if (dontWarnAgain) {
                    // Turning the warning off happens before startUpdate, so the next update goes
                    // straight to the direct path of the network check below.
                    tools.settingsManager().onDontWarnOnMeteredNetwork()
                }
                startUpdate(update)
            },
            { meteredUpdate = null },
        )
    }
    // Confirming stores the ignore for this package and installed version code, then reloads
    // updates so the issue disappears from the lists.
    issueToIgnore?.let { issue ->
        IgnoreIssueDialog(
            issue.name,
            {
                // The issue is ignored for its installed version code, so a different installed
                // version will surface its issues again.
                tools.settingsManager().ignoreAppIssue(issue.packageName, issue.installedVersionCode)
                // Reloading after the write keeps the update and issue lists in step with the new
                // setting.
                tools.updatesManager().loadUpdates()
                issueToIgnore = null
                onClose()
            },
            { issueToIgnore = null },
        )
    }
    // Each lambda here closes the panel before or while it acts, except the update-request and
    // ignore lambdas: they may only open a dialog, which then closes the panel itself.
    return AppPanelHost(
        { packageName: String ->
            onClose()
            // The panel is closed first and the app page is opened after, so the page does not
            // open underneath a panel that is still showing.
            onOpenApp(packageName)
        },
        { update: AppUpdateItem ->
            if (tools.networkMonitor().networkState.value.showWarningDialog) {
                meteredUpdate = update
            } else {
                startUpdate(update)
            }
        },
        { issue: AppWithIssueItem ->
            issueToIgnore = issue
        },
        { app: MyAppItem, intent: Intent ->
            uninstalling = app
            // Sets uninstalling before launching, so the result callback above knows which app the
            // result belongs to.
            launcher?.launchSafe(intent)
        },
        onClose,
        bottomPadding,
        { packageName: String, name: String ->
            installSuggested(tools, packageName, iconModelFor(packageName)) {
                // Called only when no suggested version exists. Example: a name "Foo" is put into
                // the noVersion string's format placeholder.
                toast(context, noVersion.format(name))
            }
            // The panel closes and the app page opens immediately, while installSuggested is still
            // running in the background.
            onClose()
            onOpenApp(packageName)
        },
    )
}

/**
 * Das Status-Terminal und die Bedienfläche einer App: oben der
 * [DeviceDisplay]-Status, darunter die [PanelKeyCell]-Tasten.
 */
@Composable
internal fun AppPanel(
    item: MyAppItem,
    host: AppPanelHost,
    modifier: Modifier = Modifier,
) = AppPanel(item.packageName, item.name, item, host, modifier)

/**
 * Die Bedienfläche einer App. Nimmt Paketname und Name getrennt vom
 * [MyAppItem]: so lässt sie sich auch für eine nicht installierte App bauen.
 */
@Composable
internal fun AppPanel(
    packageName: String,
    name: String,
    item: MyAppItem?,
    host: AppPanelHost,
    modifier: Modifier = Modifier,
) {
    // The context is used for the entry point, for formatting file sizes, for toasts and for
    // starting activities.
    val context = LocalContext.current
    val tools = remember(context) { appPanelTools(context) }
    // Whether an app counts as installed depends only on whether an item was passed. The item's
    // subtype then selects the update and issue branches below.
    val installed = item != null
    val updateItem = item as? AppUpdateItem
    val issueItem = item as? AppWithIssueItem
    // Die Quelle kommt aus dem Update, sonst aus der Datenbank.
    val repoId by produceState<Long?>(updateItem?.repoId, packageName) {
        // Skips the database read when the update already supplied the id.
        if (value == null) {
            val app = tools.db().getAppDao().getApp(packageName).asFlow().first()
            value = app?.repoId
        }
    }
    // The repository is looked up again only when the id changes, and stays null while the id is
    // still unknown.
    val repo = remember(repoId) { repoId?.let { tools.repoManager().getRepository(it) } }
    // The flow is rebuilt per package. Its value is null until the first emission, which keeps the
    // ignore key disabled until the prefs have loaded.
    val prefs by remember(packageName) {
        tools.db().getAppPrefsDao().getAppPrefs(packageName).asFlow()
    }.collectAsState(null)
    // Collected with the lifecycle, so the favourite LED follows changes made elsewhere while the
    // screen is started.
    val favorites by tools.favoritesManager().favorites.collectAsStateWithLifecycle()
    val favorite = packageName in favorites
    // Rebuilt when the repository resolves, because the intents are made with the repo, which
    // starts out null.
    val intents = remember(packageName, repo) {
        PanelIntents(context, tools, packageName, name, repo)
    }

    // A null prefs object counts as false here, so the status shows "installed" until the prefs
    // load.
    val ignoreAll = prefs?.ignoreAllUpdates == true
    // Statuswort und Ton: Update bereit, Problem, nicht installiert,
    // Updates aus, installiert.
    val (statusText, tone) = when {
        // The order of these branches sets the priority: an update wins over an issue, and the
        // issue wins over the not-installed and updates-off states.
        updateItem != null -> stringResource(R.string.myzel_panel_update_ready) to StatusTone.ACCENT
        issueItem != null -> stringResource(R.string.myzel_tag_problem) to StatusTone.ERROR
        item == null -> stringResource(R.string.myzel_details_status_not_installed) to StatusTone.NEUTRAL
        ignoreAll -> stringResource(R.string.myzel_panel_updates_off) to StatusTone.NEUTRAL
        else -> stringResource(R.string.myzel_tag_installed) to StatusTone.POSITIVE
    }
    // Quelle und Größe eines anstehenden Updates, sonst die eingespielte Version.
    val sizeText = updateItem?.update?.size?.takeIf { it > 0L }
        ?.let { Formatter.formatShortFileSize(context, it) }
    // Example: repository "Main" with a 4.2 MB update gives "Main · 4.2 MB". With neither part
    // present, the installed version name is used, which may still leave the subtitle null.
    val subtitle = listOfNotNull(repo?.displayName(), sizeText).joinToString(" · ")
        .ifEmpty { (item as? MyInstalledAppItem)?.installedVersionName }

    // The design's signal colour lights the LEDs on the update, favourite, ignore and watch keys.
    val signal = LocalDesignColors.current.signal
    // Decides both the main key's icon and which of the two layouts at the end is drawn.
    val dalbevik = isDalbevikDesign()
    // Every intent key closes the panel after starting its activity.
    val open = { intent: Intent ->
        context.startActivitySafe(intent)
        host.onClose()
    }

    // For an installed app without an update, the update key is shown but disabled, because
    // onClick stays null.
    val mainAction = if (installed) {
        PanelAction(
            label = stringResource(R.string.myzel_panel_update),
            icon = if (dalbevik) Icons.Rounded.Download else Icons.Rounded.Update,
            onClick = updateItem?.let { update -> { host.onUpdate(update) } },
            led = if (updateItem != null) signal else null,
            active = updateItem != null,
        )
    } else {
        // This key is disabled when the host provides no install handler. It is always drawn as
        // active.
        PanelAction(
            label = stringResource(R.string.myzel_panel_install),
            icon = Icons.Rounded.Download,
            onClick = host.onInstall?.let { onInstall -> { onInstall(packageName, name) } },
            active = true,
        )
    }
    // The open key is disabled when no launch intent could be built for the package.
    val openAction = PanelAction(
        label = stringResource(R.string.myzel_panel_open),
        icon = Icons.AutoMirrored.Rounded.OpenInNew,
        onClick = intents.launch?.let { launch -> { open(launch) } },
    )
    // Both texts are resolved in composition, because the click lambda can't call stringResource.
    val favoriteAdded = stringResource(R.string.myzel_favorite_added)
    val favoriteRemoved = stringResource(R.string.myzel_favorite_removed)
    // The toast uses toggle's return value, so it reports the state after the change rather than
    // the favourite flag read during this composition.
    val favoriteAction = PanelAction(
        label = stringResource(R.string.myzel_favorite),
        icon = null,
        onClick = {
            toast(context, if (tools.favoritesManager().toggle(packageName)) favoriteAdded else favoriteRemoved)
        },
        led = if (favorite) signal else null,
        selected = favorite,
    )
    // The share key is disabled when no share intent is available.
    val shareAction = PanelAction(
        label = stringResource(R.string.myzel_panel_share),
        icon = Icons.Rounded.Share,
        onClick = intents.share?.let { share -> { open(share) } },
    )
    // Only built when an update is pending, since it names that update's version.
    val skippedText = if (updateItem == null) {
        null
    } else {
        stringResource(R.string.myzel_panel_skipped, updateItem.update.versionName, name)
    }
    // Both texts are resolved in advance, because the click handler below chooses between them
    // after the toggle has been started.
    val ignoredText = stringResource(R.string.myzel_panel_ignored, name)
    // Its use (ignoreAll was already true) is the case where the toggle switches updates back on.
    val notIgnoredText = stringResource(R.string.myzel_panel_not_ignored, name)
    // The first matching branch decides the ignore key: skip this update version, ignore the
    // issue, disabled when not installed, or toggle all updates.
    val ignoreAction = when {
        updateItem != null -> PanelAction(
            label = stringResource(R.string.myzel_panel_skip),
            icon = Icons.Rounded.SkipNext,
            onClick = {
                changePrefs(tools, packageName) { p -> p.toggleIgnoreVersionCodeUpdate(updateItem.update.versionCode) }
                toast(context, skippedText ?: "")
                host.onClose()
            },
        )
        // The handler only sets the host's dialog state. Storing the ignore happens when the user
        // confirms the dialog.
        issueItem != null -> PanelAction(
            label = stringResource(R.string.myzel_panel_ignore),
            icon = Icons.Rounded.VisibilityOff,
            onClick = { host.onIgnoreIssue(issueItem) },
        )
        // With nothing installed there is no prefs row worth changing, so the key is shown but
        // disabled.
        !installed -> PanelAction(
            label = stringResource(R.string.myzel_panel_ignore),
            icon = Icons.Rounded.NotificationsOff,
            onClick = null,
        )
        else -> PanelAction(
            label = stringResource(R.string.myzel_panel_ignore),
            icon = Icons.Rounded.NotificationsOff,
            onClick = if (prefs == null) {
                // Stays disabled until the prefs have loaded, so a tap can't toggle a value that
                // hasn't been read yet.
                null
            } else {
                {
                    // Starts the toggle in the background. The prefs flow then updates the LED and
                    // the status line.
                    changePrefs(tools, packageName) { p -> p.toggleIgnoreAllUpdates() }
                    // ignoreAll holds the value from before the toggle. Example: false means
                    // updates are now ignored, so ignoredText is shown.
                    toast(context, if (!ignoreAll) ignoredText else notIgnoredText)
                }
            },
            led = if (ignoreAll) signal else null,
            selected = ignoreAll,
        )
    }
    // Called on every composition, so the composables inside rememberWatchAction are always
    // reached in the same place.
    val watchAction = rememberWatchAction(packageName, name, host)
    // App info needs an installed package, so the key is disabled for an app that isn't installed.
    val infoAction = PanelAction(
        label = stringResource(R.string.myzel_panel_app_info),
        icon = Icons.Rounded.Info,
        onClick = if (installed) ({ open(intents.appInfo) }) else null,
    )
    // Needs both an installed item and an uninstall intent, and marked as danger it is drawn in
    // the error colour.
    val uninstallAction = PanelAction(
        label = stringResource(R.string.myzel_panel_uninstall),
        icon = Icons.Rounded.Delete,
        onClick = item?.let { app -> intents.uninstall?.let { uninstall -> { host.onUninstall(app, uninstall) } } },
        danger = true,
    )
    // Two rows of four keys. The list order is the on-screen order from left to right and top to
    // bottom.
    val rows = listOf(
        listOf(mainAction, openAction, favoriteAction, shareAction),
        listOf(ignoreAction, watchAction, infoAction, uninstallAction),
    )

    // The dalbevik cells are filled with the card colour, while the divider colour shows in the 1
    // dp gaps between them.
    val colors = LocalDesignColors.current
    // Both layouts draw their lines in the divider colour, the new one as background and the old
    // one as hairlines.
    val divider = colors.divider
    // The two branches differ only in how the lines between the keys are drawn and in the padding
    // around the display.
    if (dalbevik) {
        // The display and the key grid are stacked vertically.
        Column(modifier.fillMaxWidth()) {
            // Only horizontal padding here, because the grid below already adds its own 8 dp
            // padding on every side.
            DeviceDisplay(statusText, tone, Modifier.padding(horizontal = 8.dp), subtitle, pulse = true)
            // Tastenfeld: die Trennlinien sind der Hintergrund zwischen den Tasten.
            Column(
                Modifier
                    .padding(8.dp)
                    .fillMaxWidth()
                    .clip(DalbevikGridShape)
                    .background(divider)
                    .padding(1.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // Every row gets KeyHeight, and its four cells share the width equally through
                // weight(1f).
                rows.forEach { row ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(KeyHeight),
                        horizontalArrangement = Arrangement.spacedBy(1.dp),
                    ) {
                        // The card background must be applied to each cell, or the whole cell
                        // would show the divider colour from behind.
                        row.forEach { action ->
                            PanelKeyCell(
                                action,
                                Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .background(colors.card),
                            )
                        }
                    }
                }
            }
        }
    } else {
        // The older design draws a horizontal hairline above each row and vertical hairlines
        // between the cells.
        Column(modifier.fillMaxWidth()) {
            // Bottom padding separates the display from the first hairline.
            DeviceDisplay(
                statusText,
                tone,
                Modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
                subtitle,
                pulse = true,
            )
            // A hairline comes before every row, including the first, so there is a line between
            // the display and the keys.
            rows.forEach { row ->
                Hairline(divider)
                // Without spacing, the hairlines themselves keep the cells apart.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(KeyHeight),
                ) {
                    // Lines go only between cells, so a row of four gets three vertical lines.
                    row.forEachIndexed { index, action ->
                        if (index > 0) {
                            // These fixed 1 dp lines come out of the row's width before the
                            // weighted cells are sized.
                            VerticalHairline(divider)
                        }
                        // Each cell fills the row height, so the whole row area can be tapped.
                        PanelKeyCell(
                            action,
                            Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Eine Taste der Bedienfläche: Symbol (oder das MYZEL-Logo), Beschriftung und
 * optional eine LED oben rechts. Ohne [PanelAction.onClick] ist sie gedimmt
 * und deaktiviert.
 */
@Composable
internal fun PanelKeyCell(action: PanelAction, modifier: Modifier = Modifier) {
    // The colours are read here so that danger, active and design can decide the icon and text
    // colours below.
    val colorScheme = MaterialTheme.colorScheme
    // Used only for the highlight stroke. The LED colour comes from the action itself.
    val signal = LocalDesignColors.current.signal
    // Copied to a local so that the null checks below smart-cast it to a non-null click handler.
    val onClick = action.onClick
    // The design affects the highlight, the colours, the logo size, the spacing and the line
    // height.
    val dalbevik = isDalbevikDesign()
    // Im alten Design bekommt eine aktive Taste Fläche und Signalstrich.
    val highlighted = action.active && !dalbevik
    // Danger comes first, so an active danger key still uses the error colour.
    val iconColor = when {
        action.danger -> colorScheme.error
        action.active -> colorScheme.primary
        dalbevik -> colorScheme.onSurface
        else -> colorScheme.onSurfaceVariant
    }
    // Unlike the icon, an active label is primary only in the dalbevik design. In the older
    // design it uses onSurface.
    val textColor = when {
        action.danger -> colorScheme.error
        action.active && dalbevik -> colorScheme.primary
        action.active || dalbevik -> colorScheme.onSurface
        else -> colorScheme.onSurfaceVariant
    }
    // The modifier order matters: background and stroke come first, then the click and the
    // semantics, and alpha dims everything including the LED.
    Box(
        modifier
            .then(
                if (highlighted) {
                    // Only highlighted keys get a faint surface tint.
                    Modifier.background(colorScheme.onSurface.copy(alpha = 0.06f))
                } else {
                    // An empty Modifier keeps the chain unchanged.
                    Modifier
                },
            )
            .drawBehind {
                // Draws a 2 dp signal-coloured bar along the bottom edge of the highlighted key.
                if (highlighted) {
                    // Converted with the current density, so the bar stays 2 dp on any screen.
                    val stroke = 2.dp.toPx()
                    // The top-left corner sits one stroke above the bottom, so the bar lies inside
                    // the cell rather than below it.
                    drawRect(
                        signal,
                        topLeft = Offset(0f, size.height - stroke),
                        size = Size(size.width, stroke),
                    )
                }
            }
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .alpha(if (onClick != null) 1f else 0.32f)
            .semantics {
                // Accessibility services then report a key without a handler as disabled.
                if (onClick == null) {
                    // A null onClick also leaves out the clickable modifier and sets alpha to
                    // 0.32.
                    disabled()
                }
                // Only actions with a non-null selected value are reported as selected or not. For
                // the rest, nothing is set.
                action.selected?.let { selected = it }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon and the label are stacked and centred in the key.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A null icon is shown as the MYZEL logo, which is how the favourite key is drawn.
            val icon = action.icon
            // The icon has no content description, because the label next to it names the key.
            if (icon != null) {
                // 20 dp in both designs. Only the logo below changes size with the design.
                Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = iconColor)
            } else {
                // The logo takes its colour when selected is true. Otherwise it is faded to 38 %
                // of onSurface.
                MyzelLogo(
                    Modifier.size(if (dalbevik) 22.dp else 20.dp),
                    if (action.selected == true) MyzelLogoColor else colorScheme.onSurface.copy(alpha = 0.38f),
                )
            }
            // The gap between icon and label depends on the design.
            Spacer(Modifier.height(if (dalbevik) 4.dp else 5.dp))
            // Limited to one line, the label shrinks from 11 sp down to 8 sp in half-sp steps
            // until it fits.
            BasicText(
                action.label,
                Modifier.padding(horizontal = 4.dp),
                style = TextStyle(
                    color = textColor,
                    fontSize = 11.sp,
                    fontWeight = if (highlighted) FontWeight.SemiBold else FontWeight.Medium,
                    lineHeight = if (dalbevik) 14.sp else 13.sp,
                ),
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(8.sp, 11.sp, 0.5.sp),
            )
        }
        // Keys without an LED colour draw no LED. The blinking flag is passed through for a
        // running watch install.
        action.led?.let { led ->
            Led(
                led,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 7.dp, end = 8.dp),
                5.dp,
                action.blinking,
            )
        }
    }
}

/**
 * Die Uhr-Taste: öffnet die Seite der App oder installiert die passende
 * Version auf der gekoppelten Uhr, je nach Stand der Installation dort.
 */
@Composable
internal fun rememberWatchAction(packageName: String, name: String, host: AppPanelHost): PanelAction {
    // Every early return uses this same label and icon, so the key looks the same and only its
    // behaviour and LED change.
    val label = stringResource(R.string.myzel_panel_watch)
    val icon = Icons.Rounded.Watch
    // With no catalogue entry for the watch, or with app.own set, the key is disabled.
    val app = rememberWatchApp(packageName)
    // Returning early here skips every composable below, which Compose allows because the same
    // call positions are reached for the same condition.
    if (app == null || app.own) {
        return PanelAction(label = label, icon = icon, onClick = null)
    }
    // A null handle means there is nothing to control on the watch, so the key is disabled.
    val handle = rememberWatchInstall(packageName)
        ?: return PanelAction(label = label, icon = icon, onClick = null)
    // The context is needed for the toast after an install starts.
    val context = LocalContext.current
    // The entry point is used here only for the version database.
    val tools = remember(context) { appPanelTools(context) }
    // A null watch means no device details are known. Versions are then not filtered by SDK, and
    // the install branch is skipped.
    val watch = handle.watch
    // Nur die Versionen, die der Katalog als Uhr-Versionen führt.
    val versions by produceState<List<AppVersion>?>(null, app) {
        // Turned into a set so that each filter check is a hash lookup.
        val watchCodes = app.watchVersions.map { it.versionCode }.toSet()
        // The version list is re-filtered on every emission from the database.
        tools.db().getVersionDao().getAppVersions(app.repoId, packageName).asFlow().collect { list ->
            value = list.filter { it.versionCode in watchCodes }
        }
    }
    // The first listed version that fits the watch SDK is chosen. With no watch, the first watch
    // version is taken.
    val version = versions?.firstOrNull { watch == null || it.fitsWatch(watch.sdk) }
    // Only a known watch gets periodic checks.
    if (watch != null) {
        // The lifecycle is read during composition, since LocalLifecycleOwner can't be read inside
        // the effect.
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // The function reference is captured once, so the effect keeps calling the handle it
        // started with.
        val keepChecking = handle.keepChecking
        // The effect restarts when the watch's keyId changes, and it is cancelled when this key
        // leaves the composition.
        LaunchedEffect(watch.keyId) {
            // keepChecking runs only while the screen is at least STARTED. It is cancelled when
            // the screen stops and called again when it starts.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Its return is awaited, so it is called again only after a stop and restart.
                keepChecking()
            }
        }
    }
    // The signal LED marks something to do or something in progress. The positive LED marks an
    // up-to-date watch install.
    val signal = LocalDesignColors.current.signal
    val positive = LocalDesignColors.current.positive
    // Resolved here, because the install lambda below can't call stringResource.
    val startedText = stringResource(R.string.myzel_panel_watch_started, name)
    // The fallback action for every state that can't install directly.
    val openPage = { host.onOpenPage(packageName) }
    // A null value means the state of the package on the watch is unknown, which rules out the
    // install branch.
    val watchPackage = handle.app
    // Checked before anything else: while an install is running, the key opens the page and the
    // LED blinks.
    if (isRunning(handle.state)) {
        return PanelAction(label = label, icon = icon, onClick = openPage, led = signal, blinking = true)
    }
    // Installing needs a watch, a fitting version, a known package state, and WatchReach.Ok.
    if (watch != null && version != null && watchPackage != null && handle.reach is WatchReach.Ok) {
        // Shows the toast right after starting the install, without waiting for it to finish.
        val install = {
            handle.install(version)
            toast(context, startedText)
        }
        // If the package isn't on the watch, the signer and version checks are skipped and the key
        // installs straight away.
        if (!watchPackage.installed) {
            return PanelAction(label = label, icon = icon, onClick = install)
        }
        // A version without a signer gives an empty list, which turns the mismatch check below
        // off.
        val sha256 = version.signer?.sha256 ?: emptyList()
        // Passt keiner der Signierer der installierten App, bleibt nur die Seite.
        if (sha256.isNotEmpty() && watchPackage.signers.isNotEmpty() &&
            watchPackage.signers.none { it in sha256 }
        ) {
            return PanelAction(label = label, icon = icon, onClick = openPage)
        }
        // Example: version code 12 against installed 10 offers an install with a signal LED, while
        // 10 against 10 opens the page with a positive LED.
        return if (version.versionCode > watchPackage.versionCode) {
            PanelAction(label = label, icon = icon, onClick = install, led = signal)
        } else {
            PanelAction(label = label, icon = icon, onClick = openPage, led = positive)
        }
    }
    // Reached when the watch is unknown, no version fits, the package state is unknown, or the
    // watch can't be reached.
    return PanelAction(label = label, icon = icon, onClick = openPage)
}

@Composable
private fun Hairline(color: Color) {
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(color),
    )
}

@Composable
private fun VerticalHairline(color: Color) {
    Spacer(
        Modifier
            .fillMaxHeight()
            .width(1.dp)
            .background(color),
    )
}

/**
 * Installs the suggested version of [packageName] if there is one, else calls [onNoVersion].
 */
private fun installSuggested(
    tools: AppPanelEntryPoint,
    packageName: String,
    iconModel: Any?,
    onNoVersion: () -> Unit,
) {
    // Runs on the entry point's IO scope, so the caller returns at once and the result reaches the
    // UI through callbacks only.
    tools.ioScope().launch {
        // Only the first emission is read, to get the release channels that limit which version
        // may be suggested.
        val ap = tools.db().getAppPrefsDao().getAppPrefs(packageName).asFlow().first()
        // The null argument and the true flag are passed exactly as written, and the package's
        // release channels come from the prefs.
        val suggested = tools.dbUpdateChecker().getSuggestedVersion(packageName, null, ap.releaseChannels, true)
        // When no suggested version exists, nothing is installed.
        if (suggested == null) {
            // onNoVersion is switched to the main thread, since it shows a toast.
            withContext(Dispatchers.Main) {
                onNoVersion()
            }
            return@launch
        }
        // The app row is read from the repository that supplied the suggested version, so the app
        // and the version come from the same source.
        val dbApp = tools.db().getAppDao().getApp(suggested.repoId, packageName)
        // The install request is made on the main thread, with the caller's icon model passed
        // along.
        withContext(Dispatchers.Main) {
            installSuggestedApp(tools, packageName, dbApp, suggested, iconModel)
        }
    }
}

/**
 * Reads the current prefs, applies change, writes the result back, then reloads updates so the
 * lists show the new setting.
 */
private fun changePrefs(
    tools: AppPanelEntryPoint,
    packageName: String,
    change: (AppPrefs) -> AppPrefs,
) {
    // Fire-and-forget on the IO scope. The caller goes on without waiting for the write.
    tools.ioScope().launch {
        val prefsDao = tools.db().getAppPrefsDao()
        // Only the first emission is used, as a snapshot of the prefs at the time of the tap.
        val ap = prefsDao.getAppPrefs(packageName).asFlow().first()
        // change gets that snapshot and returns the object to store. Example:
        // toggleIgnoreAllUpdates flips the updates-off flag.
        val final = change(ap)
        // Written before the reload, so loadUpdates sees the new prefs.
        prefsDao.update(final)
        tools.updatesManager().loadUpdates()
    }
}

/**
 * Every message in this file is shown with this one short duration.
 */
private fun toast(
    context: Context,
    text: String,
) {
    // Callers show it from click handlers or switch to Dispatchers.Main first, so it always runs
    // on the main thread.
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
