package de.dalbevik.myzel.ui.compat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItemColors
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.dalbevik.design.theme.LocalDesignShapes

/**
 * Wrapper around the Material 3 ListItem that draws each row as a padded, clipped tile
 * using the design-system shapes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListItem(
    headlineContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    overlineContent: @Composable (() -> Unit)? = null,
    supportingContent: @Composable (() -> Unit)? = null,
    leadingContent: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    colors: ListItemColors = ListItemDefaults.colors(),
    tonalElevation: Dp = ListItemDefaults.Elevation,
    shadowElevation: Dp = ListItemDefaults.Elevation,
) {
    // Vertical padding is half the row gap on each side, so two adjacent tiles are separated by
    // one full rowGap.
    val shapes = LocalDesignShapes.current
    val scheme = MaterialTheme.colorScheme
    // Selection is inferred only by comparing against surfaceVariant, so a caller passing any
    // other container colour, including a custom highlight, gets the unselected tile.
    val selected = colors.containerColor == scheme.surfaceVariant
    // Corner radius is the average of the group and inner radii, e.g. 16dp and 4dp give 10dp.
    val shape = RoundedCornerShape((shapes.group + shapes.inner) / 2f)

    // A row whose container colour is surfaceVariant is drawn as selected (secondaryContainer tile),
    // all other rows get a surfaceContainer tile.
    androidx.compose.material3.ListItem(
        headlineContent = headlineContent,
        overlineContent = overlineContent,
        supportingContent = supportingContent,
        leadingContent = leadingContent,
        trailingContent = trailingContent,
        modifier = Modifier
            .padding(
                horizontal = 16.dp,
                vertical = shapes.rowGap / 2f,
            )
            .clip(shape)
            .background(if (selected) scheme.secondaryContainer else scheme.surfaceContainer)
            .then(modifier),
        // The tile background above provides the colour, so the ListItem container stays transparent.
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        tonalElevation = tonalElevation,
        shadowElevation = shadowElevation,
    )
}
