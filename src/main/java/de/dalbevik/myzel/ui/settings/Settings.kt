/*
 * Builds the settings screen in Compose: a top bar, and below it either the inline appearance
 * editor or a lazy column of settings groups. Each group reads and writes its values through
 * rememberPreferenceState, backed by the preference store that ProvidePreferenceLocals supplies
 * from model.prefsFlow, so the groups are composed inside that block. Rows open sheets, dialogs or
 * flows by setting a rememberSaveable flag, or a nullable string key, held by the group that owns
 * them. The sheet is drawn after the group while its flag is set and clears it on dismiss. The
 * five collapsible groups share one SectionState built from SECTION_IDS, while General and Debug
 * pass no section id.
 */
package de.dalbevik.myzel.ui.settings

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Lan
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.Screenshot
import androidx.compose.material.icons.outlined.SettingsBackupRestore
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.SystemSecurityUpdate
import androidx.compose.material.icons.outlined.SystemSecurityUpdateWarning
import androidx.compose.material.icons.outlined.Update
import androidx.compose.material.icons.outlined.UpdateDisabled
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.VpnLock
import androidx.compose.material.icons.outlined.Watch
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.dalbevik.design.R as DesignR
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.components.OptionsSheet
import de.dalbevik.design.components.RowPosition
import de.dalbevik.design.components.SectionState
import de.dalbevik.design.myzel.SettingsGroup
import de.dalbevik.design.components.SheetAction
import de.dalbevik.design.myzel.SwitchRow
import de.dalbevik.design.components.rememberSectionState
import de.dalbevik.design.settings.AppearanceSettings
import de.dalbevik.design.theme.LocalThemeSettings
import de.dalbevik.design.theme.ThemeMode
import de.dalbevik.myzel.ui.compat.AppIconDialog
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.MyzelAccent
import de.dalbevik.myzel.watch.ui.HiddenDevicesSheet
import de.dalbevik.myzel.watch.ui.rememberHiddenDevices
import kotlinx.coroutines.flow.Flow
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.rememberPreferenceState
import org.evvero.R
import org.evvero.settings.SettingsConstants
import org.evvero.settings.SettingsConstants.AutoUpdateValues
import org.evvero.settings.toAutoUpdateValue
import org.evvero.settings.toMirrorChooserValue
import org.evvero.ui.settings.AppIcon
import org.evvero.ui.settings.SettingsModel
import org.evvero.ui.utils.asRelativeTimeString
import org.evvero.ui.utils.launchSafe
import org.evvero.ui.utils.startActivitySafe
import org.evvero.utils.getLogName

// Ids of the collapsible settings groups, in display order.
internal val SECTION_IDS = listOf("updates", "network", "privacy", "watch", "backup")


/**
 * Root settings screen: a scrollable column of titled [SettingsGroup]s (General on top,
 * Debug last). The appearance settings are shown in place of the groups when opened.
 */
@Composable
fun Settings(
    model: SettingsModel,
    onIconSelected: (AppIcon) -> Unit,
    onExportLog: (Uri?) -> Unit,
    onBack: () -> Unit,
) {
    // Appearance is rendered inline rather than pushed as a sub-destination.
    var showAppearance by rememberSaveable { mutableStateOf(false) }
    // While appearance is open, the system back gesture closes it instead of leaving the screen;
    // with the flag false the handler is disabled and back reaches the host as usual.
    BackHandler(showAppearance) { showAppearance = false }

    // The title and back button both branch on showAppearance, so back from the appearance view
    // returns to the group list, and onBack runs only from the list.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(
                            if (showAppearance) DesignR.string.nd_appearance else R.string.menu_settings,
                        ),
                        maxLines = 1,
                    )
                },
                navigationIcon = {
                    BackButton(onClick = { if (showAppearance) showAppearance = false else onBack() })
                },
            )
        },
    ) { innerPadding ->
        ProvidePreferenceLocals(model.prefsFlow) {
            // Composed in both branches, so the theme preference keeps pace with the mode even
            // while the appearance editor is the one changing it.
            SyncNightMode()
            if (showAppearance) {
                // The appearance editor works on the current theme settings from
                // LocalThemeSettings and offers the MyzelAccent choices; it fills the whole
                // content area under the top bar's padding.
                AppearanceSettings(
                    settings = LocalThemeSettings.current,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = innerPadding,
                    accentOptions = MyzelAccent,
                )
            } else {
                // One section state for all collapsible groups; each group passes its own id from
                // SECTION_IDS together with this state.
                val sections = rememberSectionState(SECTION_IDS)
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = innerPadding,
                ) {
                    // Each group is a single lazy item, so a whole group is composed or dropped as
                    // one unit while scrolling; only General gets the callback that switches to
                    // the appearance view.
                    item { GeneralGroup(model, onIconSelected, onAppearance = { showAppearance = true }) }
                    item { UpdatesGroup(model, sections) }
                    item { NetworkGroup(sections) }
                    item { PrivacyGroup(sections) }
                    item { WatchGroup(sections) }
                    item { BackupGroup(sections) }
                    // Debug receives the export callback; the Uri chosen in the document picker is
                    // handed straight to onExportLog.
                    item { DebugGroup(onExportLog) }
                }
            }
        }
    }
}

/**
 * General section.
 */
@Composable
private fun GeneralGroup(
    model: SettingsModel,
    onIconSelected: (AppIcon) -> Unit,
    onAppearance: () -> Unit,
) {
    // Needed inside the click lambda for the notification intent and the app's package name.
    val context = LocalContext.current
    // Saveable, so an open icon dialog stays open across configuration changes.
    var showIconDialog by rememberSaveable { mutableStateOf(false) }
    // Lifecycle-aware collection: both the row summary and the dialog's preselected icon follow
    // currentAppIconFlow.
    val currentAppIcon by model.currentAppIconFlow.collectAsStateWithLifecycle()

    // General has no header.
    SettingsGroup(name = null) {
        row { position ->
            // Opens the appearance settings.
            ListRow(
                position = position,
                title = stringResource(DesignR.string.nd_appearance),
                summary = stringResource(R.string.myzel_appearance_summary),
                icon = Icons.Outlined.Palette,
                onClick = onAppearance,
            )
        }
        // Builds the system app-notification-settings intent by its action string and adds this
        // app's package name as the package extra, then starts it through startActivitySafe
        // instead of calling startActivity directly.
        row { position ->
            ListRow(
                position = position,
                title = stringResource(R.string.notification_title),
                summary = stringResource(R.string.notification_summary),
                icon = Icons.Outlined.Notifications,
                onClick = {
                    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    context.startActivitySafe(intent)
                },
            )
        }
        // The summary is the label of the currently active icon, so it changes once
        // currentAppIconFlow emits the icon chosen in the dialog.
        row { position ->
            ListRow(
                position = position,
                title = stringResource(R.string.icon_title),
                summary = stringResource(currentAppIcon.labelRes),
                icon = Icons.Outlined.Apps,
                onClick = { showIconDialog = true },
            )
        }
    }

    // Drawn after the group rather than inside a row. Picking an icon forwards it to the caller
    // and then closes the dialog; dismissing closes it without calling onIconSelected.
    if (showIconDialog) {
        AppIconDialog(
            icon = currentAppIcon,
            onIconSelected = {
                onIconSelected(it)
                showIconDialog = false
            },
            onDismiss = { showIconDialog = false },
        )
    }
}

/** Keeps the `theme` preference in sync with the current theme mode. */
@Composable
private fun SyncNightMode() {
    // Read from the composition local, so this composable recomposes whenever the theme mode
    // changes.
    val mode = LocalThemeSettings.current.mode
    // String preference under the key theme; followSystem is used when nothing is stored yet.
    val themePref = rememberPreferenceState("theme", "followSystem")
    // Keyed on mode: the effect runs on first composition and again after every mode change, each
    // time comparing against the stored string.
    LaunchedEffect(mode) {
        // SYSTEM maps to followSystem and LIGHT to light; every other mode maps to dark.
        val desired = when (mode) {
            ThemeMode.SYSTEM -> "followSystem"
            ThemeMode.LIGHT -> "light"
            else -> "dark"
        }
        // Writes only when the stored string differs, so recomposing with an unchanged mode leaves
        // the preference untouched.
        if (themePref.value != desired) themePref.value = desired
    }
}

/**
 * Updates section: repo and app auto-update frequency; tapping a row opens a
 * [ChoiceSheet] with the available choices.
 */
@Composable
private fun UpdatesGroup(model: SettingsModel, sections: SectionState) {
    // Stored as the enum's name string; toAutoUpdateValue turns it back into AutoUpdateValues for
    // the summaries, icons and sheet labels.
    val repoAutoUpdates = rememberPreferenceState(
        "repoAutoUpdates", SettingsConstants.PREF_DEFAULT_REPO_AUTO_UPDATES,
    )
    val appAutoUpdates = rememberPreferenceState(
        "appAutoUpdates", SettingsConstants.PREF_DEFAULT_APP_AUTO_UPDATES,
    )
    // Which row's sheet is open: null, "repoAutoUpdates" or "appAutoUpdates".
    var openSheet by rememberSaveable { mutableStateOf<String?>(null) }

    // FIRST marks Updates as the top of the chain of collapsible groups; Network, Privacy and
    // Watch use MIDDLE and Backup uses LAST.
    SettingsGroup(
        name = stringResource(R.string.updates),
        sectionId = "updates",
        state = sections,
        categoryIcon = Icons.Outlined.Update,
        position = RowPosition.FIRST,
    ) {
        // Parsed from the stored string on each composition of the row, so summary, icon and sheet
        // selection all derive from the same value.
        row { position ->
            val repoUpdate = toAutoUpdateValue(repoAutoUpdates.value)
            // Only Never switches to the warning icon; every other frequency shows the normal
            // update icon.
            ListRow(
                position = position,
                title = stringResource(R.string.pref_repo_updates_title),
                summary = repoUpdatesSummary(repoUpdate, model.nextRepoUpdateFlow),
                icon = if (repoUpdate != SettingsConstants.AutoUpdateValues.Never) Icons.Outlined.SystemSecurityUpdate else Icons.Outlined.SystemSecurityUpdateWarning,
                onClick = { openSheet = "repoAutoUpdates" },
            )
        }
        row { position ->
            val appUpdate = toAutoUpdateValue(appAutoUpdates.value)
            // Same pattern as the repo row, but with the app-update flow and appUpdatesSummary,
            // which shows OnlyWhenOpenApp with the Never wording.
            ListRow(
                position = position,
                title = stringResource(R.string.update_auto_install),
                summary = appUpdatesSummary(appUpdate, model.nextAppUpdateFlow),
                icon = if (appUpdate != SettingsConstants.AutoUpdateValues.Never) Icons.Outlined.Update else Icons.Outlined.UpdateDisabled,
                onClick = { openSheet = "appAutoUpdates" },
            )
        }
        // Third row of the group; it receives only its position from the group.
        row { position -> InstallMethodRow(position) }
    }

    // Both rows share the single openSheet key, so at most one sheet is drawn at a time; null or
    // any other value draws nothing.
    when (openSheet) {
        "repoAutoUpdates" -> ChoiceSheet(
            title = stringResource(R.string.pref_repo_updates_title),
            state = repoAutoUpdates,
            list = SettingsConstants.AutoUpdateValues.entries.map { it.name },
            label = { value -> autoUpdateLabel(toAutoUpdateValue(value)) },
            onDismiss = { openSheet = null },
        )
        "appAutoUpdates" -> ChoiceSheet(
            title = stringResource(R.string.update_auto_install),
            state = appAutoUpdates,
            // `OnlyWhenOpenApp` is not offered for app updates.
            list = SettingsConstants.AutoUpdateValues.entries
                .filterNot { it == SettingsConstants.AutoUpdateValues.OnlyWhenOpenApp }
                .map { it.name },
            label = { value -> autoUpdateLabel(toAutoUpdateValue(value)) },
            onDismiss = { openSheet = null },
        )
    }
}

/** Summary line under the repo-updates row: the choice plus the next scheduled run. */
@Composable
private fun repoUpdatesSummary(
    value: AutoUpdateValues,
    nextRepoUpdateFlow: Flow<Long>,
): String = when (value) {
    // Wi-Fi and Always add a second line with the next run, e.g. OnlyWifi gives the Wi-Fi summary,
    // a newline, then the text from nextUpdateText.
    AutoUpdateValues.OnlyWifi ->
        "${stringResource(R.string.pref_repo_updates_summary_only_wifi)}\n${nextUpdateText(nextRepoUpdateFlow)}"
    AutoUpdateValues.Always ->
        "${stringResource(R.string.pref_repo_updates_summary_always)}\n${nextUpdateText(nextRepoUpdateFlow)}"
    // Without a schedule there is no next-run line, so this and Never return a single line.
    AutoUpdateValues.OnlyWhenOpenApp -> stringResource(R.string.pref_repo_updates_summary_only_when_open_app)
    AutoUpdateValues.Never -> stringResource(R.string.pref_repo_updates_summary_never)
}

/**
 * Summary line under the app-updates row: the choice plus the next scheduled run.
 * `OnlyWhenOpenApp` is shown with the Never summary.
 */
@Composable
private fun appUpdatesSummary(
    value: AutoUpdateValues,
    nextAppUpdateFlow: Flow<Long>,
): String = when (value) {
    // Same two-line format as the repo summary, built from the app-update strings and the
    // app-update flow.
    AutoUpdateValues.OnlyWifi ->
        "${stringResource(R.string.pref_auto_updates_summary_only_wifi)}\n${nextUpdateText(nextAppUpdateFlow)}"
    AutoUpdateValues.Always ->
        "${stringResource(R.string.pref_auto_updates_summary_always)}\n${nextUpdateText(nextAppUpdateFlow)}"
    AutoUpdateValues.OnlyWhenOpenApp, AutoUpdateValues.Never ->
        stringResource(R.string.pref_auto_updates_summary_never)
}

/**
 * Turns the next scheduled run, an epoch-millisecond value compared with System.currentTimeMillis,
 * into display text; it serves both the repo and the app flow despite the parameter name.
 * Long.MAX_VALUE reads as never, a time at or before now reads as past, and a later time fills the
 * auto_update_time template with a relative string. Example: with now at 1,000,000 and an emitted
 * 999,000, the difference is -1000, so the past text is shown.
 */
@Composable
private fun nextUpdateText(nextRepoUpdate: Flow<Long>): String {
    // Starts at Long.MAX_VALUE, so until the flow first emits the line shows the never text.
    val next = nextRepoUpdate.collectAsState(Long.MAX_VALUE)
    val nextValue = next.value
    return when {
        nextValue == Long.MAX_VALUE -> stringResource(
            R.string.auto_update_time, stringResource(R.string.repositories_last_update_never),
        )
        // A difference of exactly zero also counts as past.
        nextValue - System.currentTimeMillis() <= 0L ->
            stringResource(R.string.auto_update_time_past)
        else -> {
            // Nothing here schedules a recomposition as time passes, so the relative text changes
            // only when the flow emits or the row recomposes for another reason.
            val nextRelative = asRelativeTimeString(nextValue)
            stringResource(R.string.auto_update_time, nextRelative)
        }
    }
}

/**
 * Label for an auto-update frequency.
 */
@Composable
private fun autoUpdateLabel(value: AutoUpdateValues): String = when (value) {
    // The when expression covers all four values and must stay exhaustive, so a new
    // AutoUpdateValues entry needs a label here and in both summary functions.
    AutoUpdateValues.OnlyWifi -> stringResource(R.string.pref_auto_updates_only_wifi)
    AutoUpdateValues.Always -> stringResource(R.string.pref_auto_updates_only_always)
    AutoUpdateValues.OnlyWhenOpenApp -> stringResource(R.string.pref_auto_updates_only_only_when_open_app)
    AutoUpdateValues.Never -> stringResource(R.string.pref_auto_updates_only_never)
}

/**
 * Network section. The mirror-chooser row opens a [ChoiceSheet], the proxy row a
 * [ProxyDialog].
 */
@Composable
private fun NetworkGroup(sections: SectionState) {
    // Holds a MirrorChooserValues name; toMirrorChooserValue maps it back to the entry whose res
    // supplies the summary and the sheet labels.
    val mirrorChooser = rememberPreferenceState(
        "mirrorChooser",
        SettingsConstants.PREF_DEFAULT_MIRROR_CHOOSER,
    )
    // The empty default means no proxy; the row treats any blank value, including whitespace only,
    // as disabled.
    val proxy = rememberPreferenceState("proxy", "")
    // Which sheet is open: the mirror radio list or the proxy editor.
    var showMirrorChooser by rememberSaveable { mutableStateOf(false) }
    var showProxyDialog by rememberSaveable { mutableStateOf(false) }

    SettingsGroup(
        name = stringResource(R.string.pref_category_network),
        sectionId = "network",
        state = sections,
        categoryIcon = Icons.Outlined.Lan,
        position = RowPosition.MIDDLE,
    ) {
        row { position ->
            ListRow(
                position = position,
                title = stringResource(R.string.pref_mirror_chooser_title),
                summary = stringResource(toMirrorChooserValue(mirrorChooser.value).res),
                icon = Icons.Outlined.CloudDownload,
                onClick = { showMirrorChooser = true },
            )
        }
        row { position ->
            val proxyValue = proxy.value
            ListRow(
                position = position,
                title = stringResource(R.string.pref_proxy_title),
                summary = if (proxyValue.isBlank()) {
                    stringResource(R.string.pref_proxy_disabled)
                } else {
                    // The raw stored proxy string is formatted into the enabled summary.
                    stringResource(R.string.pref_proxy_enabled, proxyValue)
                },
                icon = Icons.Outlined.VpnLock,
                onClick = { showProxyDialog = true },
            )
        }
    }

    // The list holds every MirrorChooserValues entry by name, the same form the preference stores,
    // so ChoiceSheet can mark the stored one as selected.
    if (showMirrorChooser) {
        ChoiceSheet(
            title = stringResource(R.string.pref_mirror_chooser_title),
            state = mirrorChooser,
            list = SettingsConstants.MirrorChooserValues.entries.map { it.name },
            label = { value -> stringResource(toMirrorChooserValue(value).res) },
            onDismiss = { showMirrorChooser = false },
        )
    }

    // onConfirm only writes the preference and leaves showProxyDialog set; the dialog disappears
    // only when onDismiss runs.
    if (showProxyDialog) {
        ProxyDialog(
            proxy = proxy.value,
            onConfirm = { proxy.value = it },
            onDismiss = { showProxyDialog = false },
        )
    }
}

/** Privacy section: DNS cache and screenshot-prevention toggles. */
@Composable
private fun PrivacyGroup(sections: SectionState) {
    // Both toggles default to off when unset; each switch writes its new checked state straight to
    // its preference.
    val useDnsCache = rememberPreferenceState("useDnsCache", false)
    val preventScreenshots = rememberPreferenceState("preventScreenshots", false)

    SettingsGroup(
        name = stringResource(R.string.privacy),
        sectionId = "privacy",
        state = sections,
        categoryIcon = Icons.Outlined.Shield,
        position = RowPosition.MIDDLE,
    ) {
        row { position ->
            SwitchRow(
                position = position,
                title = stringResource(R.string.useDnsCache),
                checked = useDnsCache.value,
                onCheckedChange = { useDnsCache.value = it },
                summary = stringResource(R.string.useDnsCacheSummary),
                icon = Icons.Outlined.Dns,
            )
        }
        row { position ->
            SwitchRow(
                position = position,
                title = stringResource(R.string.preventScreenshots_title),
                checked = preventScreenshots.value,
                onCheckedChange = { preventScreenshots.value = it },
                summary = stringResource(R.string.preventScreenshots_summary),
                icon = Icons.Outlined.Screenshot,
            )
        }
    }
}

/**
 * Watch section: lists the hidden watch devices and opens a sheet to bring them back.
 */
@Composable
private fun WatchGroup(sections: SectionState) {
    // Holder for the hidden watch devices; its devices list drives the summary, the trailing arrow
    // and whether the sheet may be drawn.
    val handle = rememberHiddenDevices()
    var showSheet by rememberSaveable { mutableStateOf(false) }
    SettingsGroup(
        name = stringResource(R.string.myzel_watch),
        sectionId = "watch",
        state = sections,
        categoryIcon = Icons.Outlined.Watch,
        position = RowPosition.MIDDLE,
    ) {
        row { position ->
            val devices = handle.devices
            ListRow(
                position = position,
                title = stringResource(R.string.myzel_settings_watch_hidden),
                summary = if (devices.isEmpty()) {
                    stringResource(R.string.myzel_settings_watch_hidden_none)
                } else {
                    // Uses joinToString's default comma-and-space separator; a device with an
                    // empty name shows only its serial, e.g. name A with serial 1 plus an unnamed
                    // serial 2 gives "A (1), 2".
                    devices.joinToString { device ->
                        if (device.name.isNotEmpty()) "${device.name} (${device.serial})"
                        else device.serial
                    }
                },
                icon = Icons.Outlined.VisibilityOff,
                // Details arrow only when there are hidden devices.
                trailing = if (devices.isNotEmpty()) { { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null) } } else null,
                onClick = { showSheet = true },
            )
        }
    }
    // The sheet also needs at least one hidden device: tapping the row with none sets the flag but
    // draws nothing, and the sheet is removed as soon as the list becomes empty, even while
    // showSheet is still true.
    if (showSheet && handle.devices.isNotEmpty()) {
        HiddenDevicesSheet(handle = handle, onDismiss = { showSheet = false })
    }
}

/**
 * Backup section: opens the export flow and the import flow.
 */
@Composable
private fun BackupGroup(sections: SectionState) {
    // Each flow is drawn while its own flag is true and clears that flag through onDismiss; the
    // two flags are independent of each other.
    var showExport by rememberSaveable { mutableStateOf(false) }
    var showImport by rememberSaveable { mutableStateOf(false) }
    SettingsGroup(
        name = stringResource(R.string.myzel_backup_title),
        sectionId = "backup",
        state = sections,
        categoryIcon = Icons.Outlined.SettingsBackupRestore,
        position = RowPosition.LAST,
    ) {
        row { position ->
            ListRow(
                position = position,
                title = stringResource(R.string.myzel_backup_export),
                summary = stringResource(R.string.myzel_backup_export_summary),
                icon = Icons.Outlined.Upload,
                onClick = { showExport = true },
            )
        }
        row { position ->
            ListRow(
                position = position,
                title = stringResource(R.string.myzel_backup_import),
                summary = stringResource(R.string.myzel_backup_import_summary),
                icon = Icons.Outlined.Download,
                onClick = { showImport = true },
            )
        }
    }
    if (showExport) ExportBackupFlow(onDismiss = { showExport = false })
    if (showImport) ImportBackupFlow(onDismiss = { showImport = false })
}

/**
 * Debug section: a group holding only the log-export row, fed by the log-file picker.
 */
@Composable
private fun DebugGroup(onExportLog: (Uri?) -> Unit) {
    val context = LocalContext.current
    // CreateDocument with text/plain asks the system picker to create a new plain-text file; the
    // resulting Uri, which is null if the user backs out, goes to onExportLog.
    val createLog = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) {
        onExportLog(it)
    }
    // No header, like General, and no section id, so this group is not collapsible.
    SettingsGroup(name = null) {
        // The suggested file name is the log name plus .txt; when launchSafe returns false, a
        // short toast with the generic no-handler message is shown instead.
        row { position ->
            ListRow(
                position = position,
                title = stringResource(R.string.pref_export_log_title),
                summary = stringResource(R.string.pref_export_log_summary),
                icon = Icons.Outlined.BugReport,
                onClick = {
                    val started = createLog.launchSafe(getLogName(context) + ".txt")
                    if (!started) Toast.makeText(context, R.string.no_handler_app_generic, Toast.LENGTH_SHORT).show()
                },
            )
        }
    }
}

/**
 * A single-choice picker as an [OptionsSheet]: one radio-circle row per entry, the
 * selected one in the primary colour. Selecting writes [state] and closes the sheet.
 */
@Composable
private fun ChoiceSheet(
    title: String,
    state: MutableState<String>,
    list: List<String>,
    label: @Composable (value: String) -> String,
    onDismiss: () -> Unit,
) {
    OptionsSheet(onDismiss = onDismiss, title = title) {
        // Entries are matched to the stored string exactly, so a stored value missing from list
        // leaves every row unchecked.
        list.forEach { value ->
            val selected = value == state.value
            // The state is written before onDismiss, so the new value is already set when the
            // caller clears its open flag; tapping the already selected entry writes the same
            // value and still closes the sheet.
            SheetAction(
                icon = if (selected) Icons.Outlined.RadioButtonChecked
                    else Icons.Outlined.RadioButtonUnchecked,
                label = label(value),
                tone = if (selected) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                onClick = {
                    state.value = value
                    onDismiss()
                },
            )
        }
    }
}
