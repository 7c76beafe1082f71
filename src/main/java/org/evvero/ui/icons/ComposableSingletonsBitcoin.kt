/*
 * Keeps one composable lambda that draws the bitcoin image inside a Box padded 12 dp on each side
 * and aligned top-start.
 */
package org.evvero.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsBitcoin {
    /**
     * Created once on first access to the object, so every caller reuses this same instance.
     */
    val lambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            Image(
                bitcoin,
                contentDescription = "",
            )
        }
    }
}
