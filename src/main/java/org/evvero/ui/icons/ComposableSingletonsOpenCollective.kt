/*
 * Keeps one composable lambda showing the openCollective image, padded 12 dp on each side and
 * aligned top-start.
 */
package org.evvero.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsOpenCollective {
    /**
     * Initialized once with the object, so every use of this property receives the same lambda
     * instance.
     */
    val lambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            Image(
                openCollective,
                contentDescription = "",
            )
        }
    }
}
