/*
 * Composable slot lambdas for the watch screen that render string resources as titles, labels,
 * notes and rows. Each row lambda takes a RowPosition and passes it unchanged to ContentRow or
 * ListRow, with a lambda declared earlier in this file as the content or trailing slot.
 */
package de.dalbevik.myzel.watch.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.dalbevik.design.myzel.ContentRow
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.components.RowPosition

import org.evvero.R

val watchTitle: @Composable () -> Unit = { Text(stringResource(R.string.myzel_watch), maxLines = 1) }
val forgetTextLabel: @Composable ColumnScope.() -> Unit =
    { Text(stringResource(R.string.myzel_watch_forget_text)) }

val introNote: @Composable ColumnScope.() -> Unit =
    { Note(stringResource(R.string.myzel_watch_intro)) }

val introRow: @Composable (RowPosition) -> Unit = { position ->
    ContentRow(position, null, introNote)
}

/**
 * Uses the bodyMedium typography style, while the other labels here keep the default Text style.
 */
val howtoStepsLabel: @Composable ColumnScope.() -> Unit =
    { Text(stringResource(R.string.myzel_watch_howto_steps), style = MaterialTheme.typography.bodyMedium) }

val howtoStepsRow: @Composable (RowPosition) -> Unit = { position ->
    ContentRow(position, null, howtoStepsLabel)
}

/**
 * Small spinner, 24 dp across with a 2 dp stroke, used as the trailing slot of the searching row.
 */
val progressIndicator: @Composable () -> Unit =
    {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp,
        )
    }

/**
 * Shows the searching text as the title, with the spinner placed in the trailing slot.
 */
val searchingRow: @Composable (RowPosition) -> Unit = { position ->
    ListRow(
        position = position,
        title = stringResource(R.string.myzel_watch_searching),
        trailing = progressIndicator,
    )
}

val hideDeviceLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.myzel_watch_hide_device)) }
