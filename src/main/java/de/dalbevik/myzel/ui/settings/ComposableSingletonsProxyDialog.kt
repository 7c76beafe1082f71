/*
 * Holds one reusable composable lambda that draws the clear icon, with its content description
 * taken from the app's clear string resource.
 */
package de.dalbevik.myzel.ui.settings

import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable

internal object ComposableSingletonsProxyDialog {

    internal val ClearIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.Clear,
            contentDescription = androidx.compose.ui.res.stringResource(org.evvero.R.string.clear),
        )
    }
}
