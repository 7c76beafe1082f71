/*
 * Draws the watch screen from MyzelWearLink's state. main collects the state flow inside a dark
 * theme, so each new TransferState redraws a scrolling column. The column shows the title, listen
 * status, pairing, last phone, peer, transfer, pending confirmation and log.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.dalbevik.myzel.wear.R
import java.text.DateFormat
import java.util.Date

object AppContent {
    /** Der Bildschirm der Uhr, aus dem Zustand von [MyzelWearLink]. */
    @JvmField
    val main: @Composable () -> Unit = {
        val state by MyzelWearLink.state.collectAsState()
        MaterialTheme(colorScheme = darkColorScheme()) {
            Surface(Modifier.fillMaxSize()) { WearScreen(state) }
        }
    }
}

@Composable
fun WearScreen(state: TransferState) {
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(
                when {
                    // A missing permission outranks Bluetooth being off, and either problem
                    // outranks the listening flag.
                    state.problem == ListenProblem.NO_PERMISSION -> R.string.screen_no_permission
                    state.problem == ListenProblem.BLUETOOTH_OFF -> R.string.screen_bluetooth_off
                    state.listening -> R.string.screen_listening
                    else -> R.string.screen_not_listening
                },
            ),
        )
        Text(state.keyId?.let { stringResource(R.string.screen_paired, it) } ?: stringResource(R.string.screen_not_paired))
        state.lastPhone?.let {
            // Shown only while lastPhone is set, so the default time of 0 never appears. It uses
            // short date and time styles in the default locale.
            val at = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(state.lastPhoneAt))
            Text(stringResource(R.string.screen_last_phone, it, at))
        }
        state.peerName?.let { Text(stringResource(R.string.screen_peer, it)) }
        state.linkState?.let {
            val what = when (it.kind) {
                LinkStateKind.TEST -> R.string.screen_test
                LinkStateKind.RECEIVING -> R.string.screen_receiving
                LinkStateKind.INSTALLING -> R.string.screen_installing
                LinkStateKind.REMOVING -> R.string.screen_removing
            }
            // With a percent of 42, " 42 %" is appended after the text; a null percent adds
            // nothing.
            Text(stringResource(what, it.label) + (it.percent?.let { p -> " $p %" } ?: ""))
        }
        state.pendingMessage?.let {
            Text(stringResource(if (it.removal) R.string.confirm_removal_text else R.string.confirm_install_text, it.app))
        }
        // Log lines appear newest first, as stored.
        state.log.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
