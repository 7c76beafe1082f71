/*
 * Holds the fixed composable lambdas of the About screen as single values, so each is built once
 * and reused: a footer spacer, the license text, a content row wrapping that text, a preview of
 * About and the app bar title.
 */
package de.dalbevik.myzel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.dalbevik.design.myzel.ContentRow
import de.dalbevik.design.components.RowPosition

import org.evvero.R

internal object ComposableSingletonsAboutKt {
  val aboutFooter: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(16.dp))
  }

  val licenseText: @Composable (ColumnScope.() -> Unit) = @Composable {
    Text(
      text = stringResource(R.string.about_license_text),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
    )
  }

  val licenseInfoRow: @Composable (RowPosition) -> Unit = @Composable { pos ->
    ContentRow(pos, null, licenseText)
  }

  val aboutPreview: @Composable () -> Unit = @Composable {
    // The no-op back handler lets the preview render without navigation.
    About(onBackClick = {})
  }

  val appBarTitle: @Composable () -> Unit = @Composable {
    // maxLines = 1 keeps the full title to a single line in the app bar.
    Text(text = stringResource(R.string.about_title_full), maxLines = 1)
  }
}
