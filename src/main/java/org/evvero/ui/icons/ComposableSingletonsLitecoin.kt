/*
 * Keeps one composable lambda showing the litecoin image inside a Box padded 12 dp on each side.
 */
package org.evvero.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLitecoin {
    val lambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            // With a single child, the top-start alignment only matters when the Box is given more
            // room than the padded image needs.
            Image(
                litecoin,
                contentDescription = "",
            )
        }
    }
}
