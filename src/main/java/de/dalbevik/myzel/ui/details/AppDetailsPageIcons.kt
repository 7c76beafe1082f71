/*
 * Holds two icon composables as lambdas for slot parameters, each tinted from the current
 * MaterialTheme color scheme.
 */
package de.dalbevik.myzel.ui.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.evvero.R

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it keeps pointing toward the leading
 * edge.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        stringResource(R.string.back),
        tint = MaterialTheme.colorScheme.primary,
    )
}

/**
 * The string resource gives screen readers a label, and the onSurface tint keeps it readable on
 * surfaces.
 */
internal val optionsIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Tune,
        stringResource(R.string.myzel_details_options),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}
