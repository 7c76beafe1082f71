/*
 * Button label slots for the watch apps section, kept as top-level composable lambdas that each
 * render one string resource in a Text.
 */
package de.dalbevik.myzel.watch.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import org.evvero.R

val watchCheckLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.myzel_my_apps_watch_check)) }

val updateAllLabel: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.myzel_my_apps_watch_update_all)) }
