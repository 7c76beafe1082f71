package org.evvero.ui

import androidx.compose.runtime.Composable
import de.dalbevik.myzel.ui.MyzelTheme

/**
 * The app's theme around [content]. The colours, dynamic ones included, come from the design
 * system's own theme settings, so [dynamicColors] changes nothing here.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun FDroidContent(dynamicColors: Boolean = false, content: @Composable () -> Unit) {
    MyzelTheme(content)
}
