/*
 * Renders a category as a compact Material 3 chip in two variants that share one label and icon
 * layout. The overload without selected wraps an AssistChip that only performs an action. The
 * overload with selected wraps a FilterChip, which swaps its icon for a check mark when selected.
 * Both variants limit the name to two lines with an ellipsis and apply chipHeight on top of the
 * caller's modifier.
 */
package org.evvero.ui.categories

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import org.evvero.R
import org.evvero.ui.FDroidContent

@Composable
fun CategoryChip(
    item: CategoryItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The category icon is decorative, so it has no description and is hidden from accessibility;
    // the label text already names the category.
    AssistChip(
        onClick,
        label = {
            Text(
                text = item.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        },
        modifier = modifier.height(chipHeight),
        leadingIcon = {
            Icon(
                imageVector = item.imageVector,
                contentDescription = null,
                modifier = Modifier.semantics { hideFromAccessibility() },
                tint = MaterialTheme.colorScheme.primary,
            )
        },
    )
}

/**
 * A call that omits selected resolves to the overload above, because Kotlin prefers the candidate
 * that leaves fewer default parameters unfilled. Passing selected, even as false, is what reaches
 * this FilterChip version.
 */
@Composable
fun CategoryChip(
    item: CategoryItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    FilterChip(
        selected,
        onClick,
        label = {
            Text(
                text = item.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        },
        modifier = modifier.height(chipHeight),
        leadingIcon = {
            if (selected) {
                // When selected, the check mark replaces the category icon and is announced
                // through the filter_selected string.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = stringResource(id = R.string.filter_selected)
                )
            } else {
                // Unselected chips show the tinted category icon, kept out of the accessibility
                // tree as in the assist variant.
                Icon(
                    imageVector = item.imageVector,
                    contentDescription = null,
                    modifier = Modifier.semantics { hideFromAccessibility() },
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        },
    )
}

@Preview
@SuppressLint("NewApi")
@Composable
fun CategoryCardPreview() {
    val item = CategoryItem(
        id = "Internet",
        name = "Internet",
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_repo_app_internet),
    )
    val items = listOf(
        item,
        item.copy("Navigation", "Navigation"),
    )
    FDroidContent {
        Column {
            Row {
                // This row omits selected, so it draws assist chips; the next row draws filter
                // chips in the selected state.
                items.forEach { item ->
                    CategoryChip(item = item, onClick = { })
                }
            }
            Row {
                items.forEach { item ->
                    CategoryChip(item = item, onClick = { }, selected = true)
                }
            }
        }
    }
}
