/*
 * Supplies one shared back-arrow icon that any screen in this package can place inside a back
 * button.
 */
package org.evvero.ui.repositories.add

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import org.evvero.R

/**
 * Back arrow icon with the "back" content description, kept as a single composable lambda instance.
 */
internal val backIconLambda = composableLambdaInstance(-2088945206, false, @Composable {
    // AutoMirrored flips the arrow in right-to-left layouts, and the description is read from
    // resources during composition, so it follows the current locale.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(id = R.string.back),
    )
})
