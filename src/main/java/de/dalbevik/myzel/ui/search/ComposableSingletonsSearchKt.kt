/*
 * Keeps fixed composable pieces of the search screen: labels, icons, an empty-results state,
 * spacers and a section heading. Each is a property of a single object, so every caller reuses one
 * lambda instance rather than building a new one. The receiver types let each lambda fit a
 * matching slot: RowScope for row content and LazyItemScope for lazy-list items. Strings are read
 * through stringResource when the lambda is composed.
 */
package de.dalbevik.myzel.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.systemBars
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

/**
 * Shared composable lambdas used by the search screen.
 */
internal object ComposableSingletonsSearchKt {
  internal val `autoKeyboardText`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.search_auto_keyboard))
  }

  /**
   * With a null description, accessibility services treat this icon as decorative.
   */
  internal val `keyboardIcon`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Keyboard, contentDescription = null)
  }

  /**
   * Draws nothing, so it fills a slot that needs row content while leaving that row empty.
   */
  internal val `emptyRowScope`: @Composable RowScope.() -> Unit = {
  }

  /**
   * Unlike the other icons, this one carries a localized description that screen readers announce.
   */
  internal val `clearSearchIcon`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.Close, contentDescription =
        stringResource(R.string.clear_search))
  }

  internal val `noResultsEmptyState`: @Composable LazyItemScope.() -> Unit = {
    EmptyState(Icons.Rounded.SearchOff, stringResource(R.string.myzel_search_no_results),
        subtitle = stringResource(R.string.myzel_search_no_results_hint))
  }

  /**
   * The spacer's height equals the bottom system-bar inset. For example, a 48 dp navigation bar
   * gives 48 dp of space, letting the last item scroll clear of it.
   */
  internal val `bottomSystemBarsSpacer`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
  }

  /**
   * The IME inset is zero while the keyboard is hidden, so this spacer collapses to nothing. It
   * grows to the keyboard's height when the keyboard shows.
   */
  internal val `imeSpacer`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.windowInsetsBottomHeight(WindowInsets.ime))
  }

  internal val `clearText`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.clear))
  }

  /**
   * Tinted with onSurfaceVariant rather than the default content color.
   */
  internal val `historyIcon`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.History, contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  internal val `categoriesTitle`: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(stringResource(R.string.main_menu__categories))
  }
}
