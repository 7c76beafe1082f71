/*
 * Keeps one composable lambda showing the packageVariant image, padded 12 dp on every side and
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

internal object ComposableSingletonsPackageVariant {
    val lambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            // The padding sits around the image, so the Box measures 24 dp wider and taller than
            // the image when constraints allow.
            Image(
                packageVariant,
                contentDescription = "",
            )
        }
    }
}
