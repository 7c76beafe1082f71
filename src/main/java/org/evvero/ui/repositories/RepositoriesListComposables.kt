/*
 * Builds the pieces of a confirmation dialog for disabling a repository as standalone composable
 * lambdas: a title, a body and two button labels. disableDialogContent puts an elevated card
 * holding disableDialogWarningRow above the explanatory text. The button lambdas have RowScope
 * receivers, so they fit slots that lay buttons out in a row. Nothing is shared between the
 * lambdas; each one reads string resources and theme colors only when it is composed.
 */
package org.evvero.ui.repositories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.evvero.R

/**
 * The error color from the theme sets this label apart from the plain cancel label.
 */
val disableWarningButton: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.repo_disable_warning_button),
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * The label comes from the platform's android.R strings rather than from the app's own resources.
 */
val cancelButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(android.R.string.cancel))
}

val disableDialogTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.repo_disable_dialog_title))
}

val disableDialogWarningRow: @Composable ColumnScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null content description because the text next to it carries the warning.
        // Its start padding keeps it off the card edge.
        Icon(imageVector = Icons.Default.Warning, contentDescription = null,
            modifier = Modifier.padding(start = 8.dp))
        Text(
            text = stringResource(R.string.repo_disable_dialog_warning),
            modifier = Modifier.padding(8.dp),
        )
    }
}

val disableDialogContent: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The warning row can be passed straight in because the card's content also takes a
        // ColumnScope receiver.
        ElevatedCard(
            content = disableDialogWarningRow,
            colors = CardDefaults.elevatedCardColors(
                containerColor = MaterialTheme.colorScheme.tertiaryContainer)
        )
        Text(text = stringResource(R.string.repo_disable_dialog_text))
    }
}
