/*
 * Holds three composable lambdas as properties of one object, so each is created once and reused;
 * two are padded row labels, the third renders Versions.
 */
package org.evvero.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.evvero.R
import org.evvero.ui.utils.getTestApp

/**
 * The backtick names below break Kotlin property naming conventions, and this suppression silences
 * those naming inspections.
 */
@Suppress("ObjectPropertyName", "ObjectPropertyNaming")
internal object `ComposableSingletons$VersionsKt` {
    /**
     * Row content that labels the installed version with the app_installed string, padded 4 dp on
     * every side.
     */
    internal val `lambda$-1806521817`:
        @Composable (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.app_installed),
                modifier = Modifier.padding(4.dp),
            )
        }

    /**
     * Same layout as the installed label, but it shows the app_suggested string.
     */
    internal val `lambda$-1321971952`:
        @Composable (RowScope.() -> Unit) =
        {
            Text(
                text = stringResource(R.string.app_suggested),
                modifier = Modifier.padding(4.dp),
            )
        }

    // Preview content: versions of the test app with a no-op action.
    internal val `lambda$1237650522`:
        @Composable (() -> Unit) =
        {
            Versions(getTestApp(), {})
        }
}
