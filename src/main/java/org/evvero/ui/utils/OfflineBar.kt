/*
 * Shows a single Text that fills the width in the theme's error container colours, so the banner
 * reads as a warning. The caller's modifier comes first, followed by width, background and
 * padding.
 */
package org.evvero.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.evvero.R

/** A full-width bar that tells there is no internet connection. */
@Composable
fun OfflineBar(modifier: Modifier = Modifier) {
    // Padding comes after background in the chain, so the colour also covers the padding around
    // the text.
    Text(
        text = stringResource(R.string.banner_no_internet),
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
}
