package de.dalbevik.myzel.ui.details

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.evvero.install.InstallState
import org.evvero.ui.details.LoadedAppDetailsItem

// 42 dp bottom-bar entries (pill items + direct icons).
val PillEntrySize: Dp = 42.dp

@Composable
fun PillIcon(
    vector: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
) {
    // The button is fixed at PillEntrySize so direct icons line up with pill items.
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

/**
 * Runs on every lifecycle event but acts only on ON_RESUME, when the user returns from the system
 * install prompt. The owner is not read.
 */
private fun onInstallStateEvent(
    item: LoadedAppDetailsItem,
    installState: State<InstallState>,
    confirmationAttempts: MutableIntState,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    if (event == Lifecycle.Event.ON_RESUME) {
        val state = installState.value
        // re-check after ON_RESUME and cancel after 3 attempts
        if (state is InstallState.UserConfirmationNeeded) {
            // The counter allows three confirmation checks, values 0, 1 and 2. A fourth resume
            // still awaiting confirmation cancels the install, and the counter is left unchanged.
            if (confirmationAttempts.value < 3) {
                // Increment before the check so an attempt counts even if the check changes the
                // state.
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
