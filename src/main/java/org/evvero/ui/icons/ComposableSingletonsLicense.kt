/*
 * Keeps one composable lambda showing the license image, padded 12 dp on all sides and aligned to
 * the top-start corner.
 */
package org.evvero.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLicense {
    /**
     * As a val in an object, it is built once and shared by every caller.
     */
    val lambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            Image(
                license,
                contentDescription = "",
            )
        }
    }
}
