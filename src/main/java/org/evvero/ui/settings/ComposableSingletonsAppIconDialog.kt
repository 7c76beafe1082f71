/*
 * Composable pieces for the app icon dialog: the cancel and title labels, and a preview that fills
 * the screen with AppIconDialog and passes callbacks that do nothing.
 */
package org.evvero.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable

@Composable
internal fun androidx.compose.foundation.layout.RowScope.cancelText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.cancel))
}

@Composable
internal fun appIconDialogTitleText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.icon_title))
}

@Composable
internal fun appIconDialogPreview() {
    androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
        // current comes from appIcons.random(), so the selected icon in the preview can differ
        // from one composition to the next.
        AppIconDialog(
            current = appIcons.random(),
            onSelected = {},
            back = {},
        )
    }
}
