/*
 * Holds two small composables: an image loaded through Coil's AsyncImage that pulses its
 * background while it loads, and the arrow of an expandable row. The image keeps a loading flag
 * that Coil's callbacks set. From that flag it picks a background modifier, whose alpha an
 * infinite transition animates.
 */
package org.evvero.ui.utils

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import coil3.compose.AsyncImage
import org.evvero.R

/** A Coil image that shimmers in the theme's surface variant colour while it loads. */
@Composable
fun AsyncShimmerImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    error: Painter? = null,
    placeholder: Painter? = null,
    colorFilter: ColorFilter? = null,
) {
    // Keyed on model, so a new model starts in the loading state again.
    var loading by remember(model) { mutableStateOf(true) }
    // With a placeholder there is no shimmer; the placeholder is shown instead. The alpha moves
    // from 0.3 to 0.8 and back, taking 800 ms each way.
    val shimmer = if (loading && placeholder == null) {
        val alpha by rememberInfiniteTransition("shimmer")
            .animateFloat(0.3f, 0.8f, infiniteRepeatable(tween(800), RepeatMode.Reverse), "alpha")
        Modifier.background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = alpha))
    } else {
        Modifier
    }
    // The error image falls back to the placeholder, so a failed load shows the placeholder when
    // no error painter is given. Both success and error end the shimmer.
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier.then(shimmer),
        placeholder = placeholder,
        error = error ?: placeholder,
        onLoading = { loading = true },
        onSuccess = { loading = false },
        onError = { loading = false },
        contentScale = contentScale,
        colorFilter = colorFilter,
    )
}

/** The arrow of an expandable row: down while closed, up while open. */
@Composable
fun ExpandIconArrow(expanded: Boolean) {
    // The description names what a tap does next: collapse while the row is expanded, expand while
    // it is closed.
    Icon(
        imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
        contentDescription = stringResource(if (expanded) R.string.collapse else R.string.expand),
    )
}
