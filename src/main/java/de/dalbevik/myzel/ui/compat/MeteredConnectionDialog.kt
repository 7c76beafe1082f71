/*
 * Asks before a download on a metered connection and reports whether the user chose not to be
 * asked again. A local flag starts false, the checkbox row flips it, and confirming passes its
 * current value to the caller. The body text depends on whether a download size is known. When it
 * is, the size is formatted for display.
 */
package de.dalbevik.myzel.ui.compat

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SignalCellularAlt
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import de.dalbevik.design.myzel.ContentDialog

/**
 * Asks the user for permission to download on a metered connection. Shows the download
 * [size] when it is known and lets the user choose not to be asked again.
 */
@Composable
fun MeteredConnectionDialog(
    size: Long?,
    onConfirm: (doNotAskAgain: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // The flag is held with remember, so it resets to false each time the dialog enters
    // composition; it leaves this function only through onConfirm.
    var doNotAskAgain by remember { mutableStateOf(false) }

    // Confirming calls onDismiss first and then onConfirm with the flag, while plain dismissal
    // never reports the flag at all.
    ContentDialog(
        title = stringResource(org.evvero.R.string.dialog_metered_title),
        confirmLabel = stringResource(org.evvero.R.string.myzel_metered_confirm),
        onConfirm = {
            onDismiss()
            onConfirm(doNotAskAgain)
        },
        onDismiss = onDismiss,
        icon = Icons.Rounded.SignalCellularAlt,
    ) {
        // A null size selects the text without a size; otherwise the byte count goes through
        // Formatter.formatFileSize for a localized size string.
        val contentText = if (size == null) {
            stringResource(org.evvero.R.string.dialog_metered_text_no_size)
        } else {
            stringResource(
                org.evvero.R.string.dialog_metered_text,
                Formatter.formatFileSize(LocalContext.current, size),
            )
        }
        Text(contentText)
        // The whole row is toggleable with a checkbox role, so tapping the label flips the flag
        // too.
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .toggleable(
                    value = doNotAskAgain,
                    role = Role.Checkbox,
                    onValueChange = { doNotAskAgain = it },
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // With onCheckedChange set to null, the checkbox only shows the state and the row
            // handles every click.
            Checkbox(checked = doNotAskAgain, onCheckedChange = null)
            Spacer(Modifier.width(12.dp))
            Text(stringResource(org.evvero.R.string.dialog_metered_dont_show))
        }
    }
}
