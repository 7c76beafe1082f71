package de.dalbevik.myzel.watch.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource

import dagger.hilt.android.EntryPointAccessors

import de.dalbevik.design.components.OptionsSheet
import de.dalbevik.design.components.SheetAction
import de.dalbevik.myzel.watch.WatchAppListEntryPoint
import de.dalbevik.myzel.watch.WatchStore

import org.evvero.R

/**
 * The hidden watches kept in [WatchStore], with the actions that show one or all of them again.
 * In inspection mode an empty handle with no-op actions is returned.
 */
@Composable
fun rememberHiddenDevices(): HiddenDevicesHandle {
    // Previews have no Hilt application, so the entry point lookup would fail there; return a
    // fixed empty handle before touching the context.
    if (LocalInspectionMode.current) {
        return HiddenDevicesHandle(devices = emptyList(), show = {}, showAll = {})
    }
    val context = LocalContext.current
    val store =
        remember {
            // Remembered so the entry point lookup runs once per composition, not on every
            // recomposition.
            EntryPointAccessors.fromApplication(context, WatchAppListEntryPoint::class.java)
                .watchStore()
        }
    // Recomposes whenever the store's hidden list changes, so the sheet drops a device right after
    // it is shown.
    val devices by store.hiddenDevices.collectAsState()
    return HiddenDevicesHandle(devices = devices, show = store::showDevice,
        showAll = store::showAllDevices)
}

/**
 * Lists the hidden watches, each with an action to show it again, plus "show all" when there is
 * more than one. A device with a recorded name uses it as title and the serial as subtitle; an
 * unnamed one uses the serial as its title.
 */
@Composable
internal fun HiddenDevicesSheet(handle: HiddenDevicesHandle, onDismiss: () -> Unit) {
    OptionsSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.myzel_settings_watch_show_title),
    ) {
        // The handle is read at click time, so the size check below sees the list from the last
        // composition, still including the device being shown.
        handle.devices.forEach { device ->
            SheetAction(
                icon = Icons.Outlined.Visibility,
                label = device.name.ifEmpty { device.serial },
                subtitle = device.serial.takeIf { device.name.isNotEmpty() },
                onClick = {
                    handle.show(device.serial)
                    // The last hidden device was just shown: close the sheet.
                    if (handle.devices.size <= 1) onDismiss()
                },
            )
        }
        // "Show all" only with more than one hidden device.
        if (handle.devices.size > 1) {
            // Showing all empties the list, so the sheet is closed at once instead of waiting for
            // recomposition.
            SheetAction(
                icon = Icons.Outlined.Visibility,
                label = stringResource(R.string.myzel_settings_watch_show_all),
                onClick = {
                    handle.showAll()
                    onDismiss()
                },
            )
        }
    }
}
