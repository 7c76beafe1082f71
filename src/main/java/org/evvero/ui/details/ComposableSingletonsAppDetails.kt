/*
 * Fixed composable lambdas draw AppDetails for a sample app, a null item and the not-found item
 * with empty callbacks, plus a row label showing the OK string.
 */
package org.evvero.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.evvero.R
import org.evvero.ui.FDroidContent
import org.evvero.ui.utils.testApp

// Themed preview wrapping the test app details
internal val lambda1619311957: @Composable () -> Unit = {
    FDroidContent(content = lambda1222711435)
}

/**
 * Read only when the wrapper above runs, so declaring it later still gives a set value.
 */
internal val lambda1222711435: @Composable () -> Unit = {
    AppDetails(testApp, {}, {})
}

internal val lambda897522276: @Composable () -> Unit = {
    AppDetails(null, {}, {})
}

internal val lambda1308055447: @Composable () -> Unit = {
    AppDetails(NotFoundAppDetailsItem, {}, {})
}

internal val lambda1335327292: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.ok))
}
