/*
 * Lets the user pick the install method from an options sheet and keeps the choice as a key in
 * preferences. Three pieces of state work together: the preference holds the stored choice, open
 * controls the sheet, and pending marks a privilege request in flight. Picking an option always
 * closes the sheet. It then either writes the key at once, or launches a coroutine that asks the
 * privileged installer for access, writes the key only on a grant, shows a toast with the outcome
 * and finally clears pending.
 */
package de.dalbevik.myzel.ui.settings

import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.InstallMobile
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.components.OptionsSheet
import de.dalbevik.design.components.RowPosition
import de.dalbevik.design.components.SheetAction
import de.dalbevik.myzel.install.InstallAccess
import de.dalbevik.myzel.install.InstallEntryPoint
import de.dalbevik.myzel.install.InstallMethod
import kotlinx.coroutines.launch
import me.zhanghai.compose.preference.rememberPreferenceState
import org.evvero.R

/**
 * Settings row for the default install method. Choosing a method other than
 * [InstallMethod.SESSION] first asks for its privilege and is only stored
 * once access is granted.
 */
@Composable
fun InstallMethodRow(position: RowPosition) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // prefState reads and writes the value stored under this key, and yields the default method's
    // key when nothing is stored yet.
    val prefState = rememberPreferenceState(
        key = "myzel_installMethod",
        defaultValue = InstallMethod.DEFAULT.key,
    )
    val chosen = InstallMethod.fromKey(prefState.value)

    // open is saveable, so the sheet stays open across configuration changes, while pending is
    // only remembered in this composition.
    var open by rememberSaveable { mutableStateOf(false) }
    // The option whose privilege is currently being requested, if any.
    var pending by remember { mutableStateOf<InstallMethod?>(null) }

    // While pending is set, the row shows the checking text and is disabled, so no second request
    // can start until the first one ends.
    ListRow(
        position = position,
        title = stringResource(R.string.myzel_install_method),
        summary = if (pending != null) stringResource(R.string.myzel_install_checking)
        else stringResource(chosen.label),
        icon = Icons.Outlined.InstallMobile,
        enabled = pending == null,
        onClick = { open = true },
    )

    if (open) {
        OptionsSheet(
            onDismiss = { open = false },
            title = stringResource(R.string.myzel_install_method),
        ) {
            // One action is shown per InstallMethod entry, in declaration order, and only the
            // entry equal to chosen gets the checked icon and primary tone.
            InstallMethod.entries.forEach { option ->
                val selected = option == chosen
                SheetAction(
                    icon = if (selected) Icons.Outlined.RadioButtonChecked
                    else Icons.Outlined.RadioButtonUnchecked,
                    label = stringResource(option.label),
                    subtitle = stringResource(option.summary),
                    tone = if (selected) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    onClick = {
                        open = false
                        // The always-available option needs no grant; re-tapping
                        // the current choice is a no-op either way.
                        if (option == InstallMethod.SESSION || selected) {
                            prefState.value = option.key
                        } else {
                            pending = option
                            // The scope belongs to this composition, so if it is cancelled while
                            // requestAccess is suspended, neither the preference write nor the
                            // reset of pending runs.
                            scope.launch {
                                val installer =
                                    EntryPointAccessors
                                        .fromApplication(context, InstallEntryPoint::class.java)
                                        .privilegedInstaller()
                                // Binding the result lets the Denied branch read its reason for
                                // the long toast.
                                when (val access = installer.requestAccess(option)) {
                                    InstallAccess.Granted -> {
                                        // Only this grant path stores a privileged method, so a
                                        // denial leaves the earlier choice in place.
                                        prefState.value = option.key
                                        Toast
                                            .makeText(
                                                context,
                                                context.getString(
                                                    R.string.myzel_install_enabled,
                                                    context.getString(option.label),
                                                ),
                                                Toast.LENGTH_SHORT,
                                            ).show()
                                    }

                                    is InstallAccess.Denied ->
                                        Toast
                                            .makeText(context, access.reason, Toast.LENGTH_LONG)
                                            .show()
                                }
                                // Runs after either outcome, which restores the normal summary and
                                // re-enables the row.
                                pending = null
                            }
                        }
                    },
                )
            }
        }
    }
}
