/*
 * Keeps the search screen's fixed composable pieces as properties of one singleton object. They
 * cover labels and icons for the keyboard option and the clear action, an empty-results state,
 * bottom spacers for the system bars and the keyboard, a history icon and a categories heading.
 * Since they live in an object, each lambda is built once at initialization, and every read
 * returns the same instance.
 */
package de.dalbevik.myzel.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.dalbevik.design.components.EmptyState
import de.dalbevik.myzel.ui.apps.SectionTitle
import org.evvero.R

// Shared composable lambdas used by the search screen.
object ComposableSingletonsSearch {
    internal val `lambda$-977123714`: @Composable () -> Unit = {
        Text(stringResource(R.string.search_auto_keyboard))
    }

    /**
     * A null content description marks this icon as decorative, so accessibility services do not
     * announce it.
     */
    internal val `lambda$1219402651`: @Composable () -> Unit = {
        Icon(Icons.Default.Keyboard, null)
    }

    /**
     * Empty content for a RowScope slot that must be filled but should draw nothing.
     */
    internal val `lambda$952271450`: @Composable RowScope.() -> Unit = {}

    internal val `lambda$527931429`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, stringResource(R.string.clear_search))
    }

    internal val `lambda$-1922791422`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            Icons.Rounded.SearchOff,
            stringResource(R.string.myzel_search_no_results),
            subtitle = stringResource(R.string.myzel_search_no_results_hint),
        )
    }

    /**
     * Height equals the system bars' bottom inset, keeping the last list item clear of the
     * navigation bar.
     */
    internal val `lambda$-363157236`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }

    /**
     * Height follows the keyboard's bottom inset: zero while it is hidden, growing as it opens.
     */
    internal val `lambda$-529906813`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.ime))
    }

    internal val `lambda$1036386641`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.clear))
    }

    internal val `lambda$-987272299`: @Composable () -> Unit = {
        Icon(Icons.Rounded.History, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val `lambda$149482720`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(stringResource(R.string.main_menu__categories))
    }
}
