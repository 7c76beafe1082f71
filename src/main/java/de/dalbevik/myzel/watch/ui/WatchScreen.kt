/*
 * Compose UI for the watch feature, with one screen that shows either a setup assistant or the
 * status page of an already paired watch. WatchScreen collects two flows from WatchViewModel, the
 * paired watch and the assistant flag, and picks the page from them. The assistant waits for
 * runtime permissions before it starts the device search. It then lists the devices found, takes
 * an optional six-digit code and calls setUp, and shows the SetupState steps, scrolling whichever
 * one is current into view. The status page shows watch details, a connection check, the app
 * update state, and a forget action behind a confirmation dialog. The helpers at the end map enum
 * values to string resource ids or texts.
 */
package de.dalbevik.myzel.watch.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.Watch
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.myzel.ContentRow
import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.myzel.SettingsGroup
import de.dalbevik.design.myzel.SwitchRow
import de.dalbevik.design.myzel.TextFieldRow
import de.dalbevik.design.components.RowPosition
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.watch.PairedWatch
import de.dalbevik.myzel.watch.WatchException
import de.dalbevik.myzel.watch.WearUpdateState
import de.dalbevik.myzel.watch.setup.AdbDevice
import de.dalbevik.myzel.watch.setup.SetupProblem
import de.dalbevik.myzel.watch.setup.SetupState
import de.dalbevik.myzel.watch.setup.SetupStep
import kotlinx.coroutines.flow.collectLatest
import org.evvero.R

/** Companion app for a wearable, setup assistant and watch status in one place. */
@Composable
fun WatchScreen(model: WatchViewModel, onBack: () -> Unit) {
    // A null value means no watch is paired, and in that case the assistant is the only page that
    // can show.
    val watch = model.watch.collectAsStateWithLifecycle().value
    val assistant = model.assistant.collectAsStateWithLifecycle().value
    // Back leaves the assistant for the status page when a watch is already set up.
    BackHandler(enabled = assistant && watch != null) {
        // closeAssistant reports through its Boolean whether it left the assistant. When it
        // returns false, back leaves the whole screen. The top bar button below uses the same
        // rule, but the system back is intercepted only while the handler is enabled.
        if (!model.closeAssistant()) onBack()
    }
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.myzel_watch)) }, navigationIcon = {
            BackButton { if (!model.closeAssistant()) onBack() }
        })
    }) { padding ->
        if (!assistant && watch != null) Page(padding) { Overview(model, watch) }
        else Page(padding) { Assistant(model) }
    }
}

/** One step of the assistant: find, connect to the watch, pair if needed. */
@Composable
private fun Assistant(model: WatchViewModel) {
    val context = LocalContext.current
    val setup = model.setupState.collectAsStateWithLifecycle().value
    // rememberSaveable keeps the result across configuration changes. It is checked once at first
    // composition and then again in the launcher callback, whatever the user answered in the
    // system dialog.
    val granted = rememberSaveable { mutableStateOf(hasPermissions(context)) }
    // No progress before the permissions: once they are in, search by itself.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted.value = hasPermissions(context) }
    // Keyed on the grant, so the search starts on first composition if the permissions are already
    // held, or as soon as the callback flips the value to true. A false value does nothing.
    LaunchedEffect(granted.value) { if (granted.value) model.startSearch() }
    // The entered code survives configuration changes, like the grant.
    val code = rememberSaveable { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    // The code field sits below the device list: when the keyboard covers the
    // screen, bring it into view.
    val codeRow = remember { BringIntoViewRequester() }
    // Set from the onFocusChanged modifier on the code group, and read by KeepAboveKeyboard.
    val codeFocused = remember { mutableStateOf(false) }
    KeepAboveKeyboard(
        focused = codeFocused.value,
        view = codeRow,
    )
    Column {
        SettingsGroup(null) {
            row { position ->
                ContentRow(position, null) {
                    Text(
                        text = stringResource(R.string.myzel_watch_pairing),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Step(1, stringResource(R.string.myzel_watch_pairing_open))
                    Step(2, stringResource(R.string.myzel_watch_pairing_manage))
                    Step(3, stringResource(R.string.myzel_watch_pairing_adbwifi))
                    Step(4, stringResource(R.string.myzel_watch_pairing_manual))
                    // A literal command, shown in monospace by Command.
                    Command("adb connect")
                }
            }
        }
        SettingsGroup(stringResource(R.string.myzel_watch_howto)) {
            row { position ->
                ContentRow(position, null) {
                    Step(1, stringResource(R.string.myzel_watch_howto_developer))
                    Step(2, stringResource(R.string.myzel_watch_howto_debugging))
                    Step(3, stringResource(R.string.myzel_watch_howto_pairing))
                }
            }
        }
        // Until every permission is granted, only the grant button shows; the device list and the
        // code field stay hidden.
        if (!granted.value) {
            SettingsGroup(null) {
                row { position ->
                    ContentRow(position, null) {
                        Note(stringResource(R.string.myzel_watch_permission))
                        PillButton(
                            text = stringResource(R.string.myzel_watch_permission_grant),
                            onClick = { permissionLauncher.launch(permissions) },
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                }
            }
        } else {
            // Selection passes the device name, not the serial shown as the row title.
            Devices(setup) { model.select(it) }
            // hasFocus is true while any child of the group, here the text field, holds focus.
            // That starts KeepAboveKeyboard, which then scrolls this group through the attached
            // requester.
            SettingsGroup(null, Modifier
                .bringIntoViewRequester(codeRow)
                .onFocusChanged { codeFocused.value = it.hasFocus },
            ) {
                row { position ->
                    TextFieldRow(
                        position,
                        value = code.value,
                        onValueChange = { code.value = it.filter(Char::isDigit).take(6) },
                        label = stringResource(R.string.myzel_watch_code),
                        placeholder = stringResource(R.string.myzel_watch_code_hint),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                            imeAction = ImeAction.Done,
                        ),
                        enabled = !setup.running,
                    )
                }
                row { position ->
                    ContentRow(position, null) {
                        // An empty code means setup without pairing. Any entered code switches the
                        // label to pair and set up.
                        val label = if (code.value.isEmpty())
                            stringResource(R.string.myzel_watch_set_up)
                        else stringResource(R.string.myzel_watch_pair_and_set_up)
                        // Clearing focus first hides the keyboard and ends KeepAboveKeyboard's
                        // collection. setUp then receives the code as entered, possibly empty.
                        PillButton(
                            text = label,
                            onClick = {
                                focusManager.clearFocus()
                                model.setUp(code.value)
                            },
                            enabled = !setup.running &&
                                setup.selected != null &&
                                code.value.length in setOf(0, 6),
                        )
                    }
                }
            }
            // The progress group appears once the state has any steps. Its callback, named
            // onRetry, is routed to hideDevice.
            if (setup.steps.isNotEmpty()) Progress(setup) { model.hideDevice(it) }
        }
    }
}

/**
 * While [focused], brings [view] into view each time the bottom inset of the
 * on-screen keyboard changes.
 */
@Composable
private fun KeepAboveKeyboard(focused: Boolean, view: BringIntoViewRequester) {
    // Read in composition, because the inset object has to come from the composable context before
    // the effect uses it.
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    // Keyed on focus: losing focus cancels the running collection, and the restarted effect
    // returns at once.
    LaunchedEffect(focused) {
        if (!focused) return@LaunchedEffect
        // snapshotFlow emits the current bottom inset in pixels straight away and again on each
        // change. collectLatest cancels a pending bringIntoView when a newer inset arrives, so
        // only the latest one completes.
        snapshotFlow { ime.getBottom(density) }.collectLatest { view.bringIntoView() }
    }
}

/**
 * One scrollable column under the bars, padded by the scaffold insets and
 * kept above the keyboard.
 */
@Composable
private fun Page(
    padding: PaddingValues,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Start and end padding depend on the layout direction, so right-to-left layouts swap them.
    val direction = LocalLayoutDirection.current
    // Modifier order matters here. Scaffold side and top padding sit outside the scroll, and
    // imePadding shrinks the viewport. The bottom padding comes after verticalScroll, so it pads
    // the scrolled content and the last rows can scroll clear of the bottom bar instead of being
    // clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = padding.calculateStartPadding(direction),
                top = padding.calculateTopPadding(),
                end = padding.calculateEndPadding(direction),
            )
            // The code field sits at the end of the page, the inset is what
            // keeps it above the keyboard.
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(bottom = padding.calculateBottomPadding()),
        content = content,
    )
}

/** Status of the paired watch and the actions on it. */
@Composable
private fun Overview(model: WatchViewModel, watch: PairedWatch) {
    val check = model.check.collectAsStateWithLifecycle().value
    val wearUpdate = model.wearUpdate.collectAsStateWithLifecycle().value
    val askAfterInstall = model.askAfterInstall.collectAsStateWithLifecycle().value
    // Set by the view model; it only toggles the confirmation line in the status card.
    val justSetUp = model.justSetUp.collectAsStateWithLifecycle().value
    // Forgetting the watch asks for confirmation first.
    val confirmForget = rememberSaveable { mutableStateOf(false) }

    Column {
        SettingsGroup(stringResource(R.string.myzel_watch_status)) {
            row { position ->
                ContentRow(position, null) {
                    Text(
                        text = watch.name,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Skipped when sdk is zero or less.
                    if (watch.sdk > 0) Note(
                        stringResource(R.string.myzel_watch_api, watch.sdk),
                    )
                    // The key label and the key id are joined with a single space, not through a
                    // format argument.
                    Note(
                        stringResource(R.string.myzel_watch_key) + " " + watch.keyId,
                    )
                    // Drawn in the primary color under the notes.
                    if (justSetUp) Text(
                        text = stringResource(R.string.myzel_watch_set_up_done),
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            row { position ->
                ListRow(
                    position,
                    title = stringResource(R.string.myzel_watch_check),
                    summary = when (val current = check) {
                        CheckState.Idle -> stringResource(R.string.myzel_watch_hint_open)
                        CheckState.Running -> stringResource(R.string.myzel_watch_checking)
                        is CheckState.Ok -> stringResource(
                            R.string.myzel_watch_check_ok,
                            current.info.name,
                            current.info.pingMillis.toInt(),
                        )
                        is CheckState.Failed -> stringResource(current.reason.text())
                    },
                    icon = Icons.Outlined.Bluetooth,
                    enabled = check != CheckState.Running,
                    onClick = { model.checkConnection() },
                )
            }
            row { position ->
                SwitchRow(
                    position,
                    title = stringResource(R.string.myzel_watch_ask_setting),
                    checked = askAfterInstall,
                    onCheckedChange = { model.setAskAfterInstall(it) },
                    summary = stringResource(R.string.myzel_watch_ask_setting_summary),
                    icon = Icons.Outlined.Watch,
                )
            }
            // Only shown while there is a state of the app update on the watch.
            wearUpdate?.let { state ->
                row { position ->
                    val failed = state is WearUpdateState.Failed
                    // The summary is the update text, plus a retry line only on failure. The row
                    // can be clicked only in the Failed state and while no connection check is
                    // running.
                    ListRow(
                        position,
                        title = stringResource(R.string.myzel_watch_wear_update),
                        summary = wearUpdateText(state) +
                            if (failed) "\n" + stringResource(R.string.myzel_watch_wear_update_retry)
                            else "",
                        icon = Icons.Outlined.SystemUpdate,
                        enabled = failed && check != CheckState.Running,
                        onClick = { model.updateWatchApp() },
                    )
                }
            }
        }
        SettingsGroup(null) {
            // This only calls setUpAgain. Whether the assistant opens depends on the flows the
            // view model emits afterwards.
            row { position ->
                ListRow(
                    position,
                    title = stringResource(R.string.myzel_watch_set_up_again),
                    summary = stringResource(R.string.myzel_watch_set_up_again_summary),
                    icon = Icons.Outlined.Refresh,
                    onClick = { model.setUpAgain() },
                )
            }
            // A tap only opens the confirmation; the forget itself happens in the dialog below.
            row { position ->
                ListRow(
                    position,
                    title = stringResource(R.string.myzel_watch_forget),
                    summary = stringResource(R.string.myzel_watch_forget_summary),
                    icon = Icons.Outlined.Delete,
                    onClick = { confirmForget.value = true },
                )
            }
        }
    }

    // The dialog is composed outside the Column, after it. Confirming clears the flag before
    // calling forget, and dismissing only clears it.
    if (confirmForget.value) {
        ContentDialog(
            icon = Icons.Outlined.Watch,
            title = stringResource(R.string.myzel_watch_forget),
            content = { Text(stringResource(R.string.myzel_watch_forget_text)) },
            confirmLabel = stringResource(R.string.myzel_watch_forget_confirm),
            destructive = true,
            onConfirm = {
                confirmForget.value = false
                model.forget()
            },
            onDismiss = { confirmForget.value = false },
        )
    }
}

/** Whether everything the assistant asks for is already granted. */
private fun hasPermissions(context: Context): Boolean =
    permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

/** The devices found so far; selecting one picks it for the setup. */
@Composable
private fun Devices(
    setup: SetupState,
    onSelect: (String) -> Unit,
) {
    // Every row is added through row { position -> }, so the group can hand each row the
    // RowPosition it uses for its shape.
    SettingsGroup(stringResource(R.string.myzel_watch_found)) {
        // A placeholder row is shown only while the list is empty.
        if (setup.devices.isEmpty()) row { position ->
            ContentRow(position, null) {
                Note(stringResource(R.string.myzel_watch_none))
                Note(stringResource(R.string.myzel_watch_searching))
            }
        }
        // One row per device. Both the row and its radio button call onSelect, and the radio is
        // checked when the device name equals setup.selected.
        setup.devices.forEach { device ->
            row { position ->
                ListRow(
                    position,
                    title = device.serial,
                    summary = stringResource(statusText(device)),
                    icon = Icons.Outlined.Watch,
                    enabled = !setup.running,
                    onClick = { onSelect(device.name) },
                    trailing = {
                        RadioButton(
                            selected = device.name == setup.selected,
                            onClick = { onSelect(device.name) },
                            enabled = !setup.running,
                        )
                    },
                )
            }
        }
        // A plural count of hidden devices, with no click handler given; it is absent when the
        // count is zero.
        if (setup.hiddenCount > 0) row { position ->
            ListRow(
                position,
                title = pluralStringResource(
                    R.plurals.myzel_watch_devices_hidden,
                    setup.hiddenCount,
                    setup.hiddenCount,
                ),
                summary = stringResource(R.string.myzel_watch_devices_hidden_summary),
                icon = Icons.Outlined.VisibilityOff,
            )
        }
    }
}

/**
 * The steps of the setup with their state and, if the setup failed, the
 * problem. Whenever the setup advances, the group and then the current step or
 * the problem are scrolled into view.
 */
@Composable
private fun Progress(
    setup: SetupState,
    onRetry: (device: String) -> Unit,
) {
    // The requesters are created once per composition. stepViews holds one for every SetupStep
    // entry, so getValue below finds any step.
    val groupView = remember { BringIntoViewRequester() }
    val stepViews = remember {
        SetupStep.entries.associateWith { BringIntoViewRequester() }
    }
    val problemView = remember { BringIntoViewRequester() }
    // Keyed on the current step, the problem and the number of completed steps, so it reruns when
    // a step starts, finishes or fails.
    LaunchedEffect(setup.current, setup.problem, setup.done.size) {
        // The rows react to the new state, the scroll has to wait for the
        // recomposition, bringIntoView measures the current position.
        withFrameNanos {}
        groupView.bringIntoView()
        // Without a problem, the current step is scrolled to if there is one. With a problem, the
        // problem row is scrolled to instead, after the group has been brought into view first.
        if (setup.problem == null) setup.current?.let { stepViews.getValue(it).bringIntoView() }
        else problemView.bringIntoView()
    }
    SettingsGroup(
        name = stringResource(R.string.myzel_watch_progress),
        modifier = Modifier.bringIntoViewRequester(groupView),
    ) {
        setup.steps.forEach { step ->
            row { position ->
                val failed = setup.problem != null &&
                    step == setup.steps.firstOrNull { it !in setup.done }
                Box(Modifier.bringIntoViewRequester(stepViews.getValue(step))) {
                    StepRow(position, step, setup, failed)
                }
            }
        }
        setup.problem?.let { problem ->
            row { position ->
                Box(Modifier.bringIntoViewRequester(problemView)) {
                    ProblemRow(
                        position = position,
                        problem = problem,
                        setup = setup,
                        onRetry = onRetry,
                    )
                }
            }
        }
    }
}

/**
 * The trailing icon is chosen in a fixed order: the current step shows a spinner, then a completed
 * step shows a check, then the failed flag shows the error icon, and anything else shows an empty
 * circle. So a step that is both current and failed still spins.
 */
@Composable
private fun StepRow(position: RowPosition, step: SetupStep, setup: SetupState, failed: Boolean) =
    ListRow(
        position,
        title = stringResource(step.text()),
        trailing = {
            when {
                step == setup.current ->
                    CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                step in setup.done ->
                    Icon(
                        imageVector = Icons.Rounded.CheckCircle,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                failed -> Icon(
                    imageVector = Icons.Rounded.ErrorOutline,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error,
                )
                else -> Icon(
                    imageVector = Icons.Rounded.RadioButtonUnchecked,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.outline,
                )
            }
        },
    )

/**
 * Shows the problem in the error color, then optional notes and the device action, with 4 dp
 * between the lines.
 */
@Composable
private fun ProblemRow(
    position: RowPosition,
    problem: SetupProblem,
    setup: SetupState,
    onRetry: (device: String) -> Unit,
) = ContentRow(position, null) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = stringResource(problem.text()),
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
        // An extra note, added whenever the state carries a link problem, whatever the main
        // problem is.
        setup.linkProblem?.let { Note(stringResource(it.text())) }
        // The detail is left out when the link failed.
        if (problem != SetupProblem.LINK_FAILED) setup.detail?.let { Note(it) }
        // Hiding is offered only when the failed device is known, and it stays disabled while a
        // setup runs.
        setup.failedDevice?.let { device ->
            TextButton(
                onClick = { onRetry(device) },
                enabled = !setup.running,
                content = hideDeviceLabel,
            )
        }
    }
}

/** A numbered instruction of the assistant. */
@Composable
private fun Step(number: Int, text: String) = Text(
    text = "$number. $text",
    modifier = Modifier.padding(top = 4.dp),
    style = MaterialTheme.typography.bodyMedium,
)

/** A command to type on the computer. */
@Composable
private fun Command(text: String) = Text(
    text = text,
    modifier = Modifier.padding(top = 4.dp),
    fontFamily = FontFamily.Monospace,
    style = MaterialTheme.typography.bodyMedium,
)

/**
 * Secondary small text in onSurfaceVariant; its internal visibility lets other files in this
 * module call it.
 */
@Composable
internal fun Note(text: String) = Text(
    text = text,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodySmall,
)

/**
 * The checks run in order: a pending pairing wins over remembered, so a device that is both shows
 * the pairing text.
 */
private fun statusText(device: AdbDevice): Int = when {
    device.pairing != null -> R.string.myzel_watch_device_pairing
    device.remembered -> R.string.myzel_watch_device_remembered
    else -> R.string.myzel_watch_device_ready
}

/**
 * A when expression over the enum must be exhaustive, so adding a SetupStep entry fails to compile
 * until it gets a string here.
 */
private fun SetupStep.text(): Int = when (this) {
    SetupStep.PAIR -> R.string.myzel_watch_step_pair
    SetupStep.CONNECT -> R.string.myzel_watch_step_connect
    SetupStep.INSTALL -> R.string.myzel_watch_step_install
    SetupStep.PERMISSIONS -> R.string.myzel_watch_step_permissions
    SetupStep.KEY -> R.string.myzel_watch_step_key
    SetupStep.START -> R.string.myzel_watch_step_start
    SetupStep.BLUETOOTH -> R.string.myzel_watch_step_bluetooth
    SetupStep.TEST -> R.string.myzel_watch_step_test
    SetupStep.WIFI_OFF -> R.string.myzel_watch_step_wifi_off
}

/**
 * LINK_FAILED and FAILED map to the same message. ProblemRow tells them apart only by leaving out
 * the detail for LINK_FAILED.
 */
private fun SetupProblem.text(): Int = when (this) {
    SetupProblem.NO_WATCH -> R.string.myzel_watch_problem_no_watch
    SetupProblem.NOT_A_WATCH -> R.string.myzel_watch_problem_not_a_watch
    SetupProblem.PAIRING_CLOSED -> R.string.myzel_watch_problem_pairing_closed
    SetupProblem.PAIRING_FAILED -> R.string.myzel_watch_problem_pairing_failed
    SetupProblem.NOT_REACHABLE -> R.string.myzel_watch_problem_not_reachable
    SetupProblem.NOT_PAIRED -> R.string.myzel_watch_problem_not_paired
    SetupProblem.NO_WEAR_APK -> R.string.myzel_watch_problem_no_wear_apk
    SetupProblem.WEAR_DOWNLOAD_FAILED -> R.string.myzel_watch_problem_wear_download_failed
    SetupProblem.INSTALL_FAILED -> R.string.myzel_watch_problem_install_failed
    SetupProblem.KEY_FAILED -> R.string.myzel_watch_problem_key_failed
    SetupProblem.NOT_BONDED -> R.string.myzel_watch_problem_not_bonded
    SetupProblem.LINK_FAILED -> R.string.myzel_watch_problem_failed
    SetupProblem.FAILED -> R.string.myzel_watch_problem_failed
}

/**
 * Fractions are multiplied by 100 and truncated, so 0.537 shows as 53. Failed always shows the
 * header line, and the message is added on a second line only when it is not null.
 */
@Composable
fun wearUpdateText(state: WearUpdateState): String = when (state) {
    is WearUpdateState.Downloading ->
        stringResource(R.string.myzel_watch_wear_update_downloading, (state.fraction * 100).toInt())
    is WearUpdateState.Sending ->
        stringResource(R.string.myzel_watch_wear_update_sending, (state.fraction * 100).toInt())
    is WearUpdateState.Confirm -> stringResource(R.string.myzel_watch_wear_update_confirm)
    is WearUpdateState.Restarting -> stringResource(R.string.myzel_watch_wear_update_restarting)
    is WearUpdateState.Failed -> listOfNotNull(
        stringResource(R.string.myzel_watch_wear_update_failed),
        state.message,
    ).joinToString("\n")
}

/**
 * Used by the Failed summary of the connection check; it is public, unlike the other mappings
 * here.
 */
fun WatchException.Reason.text(): Int = when (this) {
    WatchException.Reason.NOT_SET_UP -> R.string.myzel_watch_reason_not_set_up
    WatchException.Reason.NO_PERMISSION -> R.string.myzel_watch_reason_no_permission
    WatchException.Reason.BLUETOOTH_OFF -> R.string.myzel_watch_reason_bluetooth_off
    WatchException.Reason.UNREACHABLE -> R.string.myzel_watch_reason_unreachable
    WatchException.Reason.REFUSED -> R.string.myzel_watch_reason_refused
    WatchException.Reason.VERSION -> R.string.myzel_watch_reason_version
}

/**
 * The runtime permissions the assistant asks for at once; from API 37 on the
 * local network access needs one as well.
 */
private val permissions: Array<String> =
    if (Build.VERSION.SDK_INT >= 37) {
        // Both permissions are requested together in one launch, and hasPermissions requires both.
        arrayOf("android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_LOCAL_NETWORK")
    } else {
        // When SDK_INT is below 37, only this one permission is requested and checked. The array
        // is chosen once, when the property is initialized.
        arrayOf("android.permission.BLUETOOTH_CONNECT")
    }
