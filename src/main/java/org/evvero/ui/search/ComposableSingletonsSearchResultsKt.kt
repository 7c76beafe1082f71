package org.evvero.ui.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The bottom padding used in the scrollable [SearchResults] list.
 * It uses [systemBars] with [windowInsetsBottomHeight].
 */
internal val lambdaMinus1301104355: @Composable (LazyItemScope.() -> Unit) =
    {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }

/**
 * The bottom padding used in the scrollable [SearchResults] list.
 * It uses [ime] with [windowInsetsBottomHeight].
 */
internal val lambdaMinus1937466156: @Composable (LazyItemScope.() -> Unit) =
    {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.ime))
    }

/**
 * The bottom padding used in the scrollable [SearchResults] list.
 */
internal val lambda1631118018: @Composable (LazyItemScope.() -> Unit) =
    {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }

/**
 * The bottom padding used in the scrollable [SearchResults] list.
 */
internal val lambda130723641: @Composable (LazyItemScope.() -> Unit) =
    {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.ime))
    }
