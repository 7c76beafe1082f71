/*
 * Holds a ready-made close icon as a composable lambda, so it can be passed straight into any slot
 * that takes one.
 */
package de.dalbevik.myzel.ui.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import org.evvero.R

/**
 * The white tint is fixed and does not follow the theme colors.
 */
internal val closeIcon: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.Close,
        stringResource(R.string.myzel_close),
        tint = Color.White,
    )
}
