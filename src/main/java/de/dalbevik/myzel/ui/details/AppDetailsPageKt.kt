@file:JvmName("AppDetailsPageKt")

package de.dalbevik.myzel.ui.details

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.dalbevik.design.components.PillButton
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import org.evvero.R
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.details.MainButtonState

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
    val context = LocalContext.current
    val confirmed = remember { mutableStateOf(false) }
    val v = item.suggestedVersion
    // Empty when there is no suggested version or it has no size, so the install and update labels
    // get an empty size and the update subtitle is left out.
    val size = v?.size?.let { megabytes(it) }.orEmpty()
    // Remembered per item and version so the install lambda keeps its identity across
    // recompositions and the pills below do not see a new onClick each time.
    val installInfo = remember(item, v) { { install(item, v, confirmed) } }
    val mod = Modifier.padding(16.dp, 8.dp)
    if (item.mainButtonState == MainButtonState.PROGRESS) {
        InstallProgress(item, mod)
    } else {
        val (label, action) = when (item.mainButtonState) {
            MainButtonState.INSTALL ->
                stringResource(R.string.myzel_details_install, size) to installInfo
            MainButtonState.UPDATE ->
                stringResource(R.string.myzel_details_update, size) to installInfo
            MainButtonState.NONE -> if (item.showOpenButton) {
                stringResource(R.string.myzel_details_open) to {
                    val intent: Intent? = context.packageManager
                        .getLaunchIntentForPackage(item.packageName)
                    // The package may have no launchable activity, in which case tapping Open does
                    // nothing.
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
        // A fresh install has nothing to uninstall, so the split row is used only for update, open
        // or status states while an uninstall intent exists.
        if (uninstall != null && item.mainButtonState != MainButtonState.INSTALL) {
            val scheme = MaterialTheme.colorScheme
            val isUpdate = item.mainButtonState == MainButtonState.UPDATE
            Row(
                modifier = mod,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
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
    // The dialog shows only while confirmed is true; install() receives this state and is the only
    // shown way it can become true, and dismissing sets it back to false.
    if (confirmed.value) {
        MeteredConnectionDialog(
            size = v?.size,
            onConfirm = remember(item, v) { { ok: Boolean -> doInstall(item, v, ok) } },
            onDismiss = remember { { confirmed.value = false } },
        )
    }
}
