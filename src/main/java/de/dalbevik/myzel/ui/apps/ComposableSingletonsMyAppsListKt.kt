/*
 * Holds composable lambdas for the my-apps list as object fields, so each one is a single shared
 * instance.
 */
package de.dalbevik.myzel.ui.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.evvero.R

/**
 * Shared composable lambdas used by the my-apps list.
 */
internal object ComposableSingletonsMyAppsListKt {
  internal var updatePillContent: @Composable () -> Unit = @Composable {
    UpdatePill()
  }

  /**
   * Renders nothing, giving an empty row slot.
   */
  internal var emptyRowContent: @Composable RowScope.() -> Unit = @Composable   {
  }

  /**
   * Shows the localized clear-all label inside a row slot.
   */
  internal var clearAllText: @Composable  RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.clear_all))
  }
}
