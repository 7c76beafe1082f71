/*
 * Holds two reusable composable lambdas for the recent apps screen: a one-line title and a centred
 * message shown when the list is empty.
 */
package de.dalbevik.myzel.recent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.evvero.R

internal object ComposableSingletonsRecentAppsScreen {

  /**
   * The title is capped at one line, so a long translation is never wrapped.
   */
  @JvmField
  public var lambda767380009: @Composable() () -> Unit = @Composable {
        Text(text = stringResource(R.string.myzel_recent_title), maxLines = 1)
      }

  /**
   * The LazyItemScope receiver means this can only be emitted as an item inside a lazy list.
   */
  @JvmField
  public var lambda1689917647: @Composable() LazyItemScope.() -> Unit = @Composable {
        // Full width with centred text centres the message horizontally, with 32dp of padding on
        // every side.
        Text(text = stringResource(R.string.myzel_recent_empty),
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, style =
                MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
      }
}
