/*
 * Keeps one composable lambda showing the liberapay image, padded 12 dp on each side and anchored
 * top-start.
 */
package org.evvero.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLiberapay {
    val lambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            // The padding wraps the image, so under loose constraints the Box is the image size
            // plus 24 dp in each dimension.
            Image(
                liberapay,
                contentDescription = "",
            )
        }
    }
}
