/*
 * Keeps two composable lambdas with the same layout, a Box padded 12 dp and aligned top-start.
 * They differ only in whether they draw taler or talerNight.
 */
package org.evvero.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTaler {
    val talerLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            Image(
                taler,
                contentDescription = "",
            )
        }
    }
    /**
     * Built once with the object, like talerLambda, so each caller reuses one instance.
     */
    val talerNightLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
            Image(
                talerNight,
                contentDescription = "",
            )
        }
    }
}
