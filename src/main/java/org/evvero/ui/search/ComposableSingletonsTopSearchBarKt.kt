/*
 * Holds a row-scoped composable lambda that emits no content when invoked.
 */
package org.evvero.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val lambdaMinus1512603260: @Composable (RowScope.() -> Unit) =
    { }
