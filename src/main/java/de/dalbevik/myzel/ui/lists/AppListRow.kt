/*
 * Draws one app row from an `AppListItem`. A single badge state is remembered from the package
 * name and install flag, and three parts read it: the headline, the summary and the icon. That
 * shared state makes all three fade together. The caller's `selected` flag only picks the
 * container color and does not change the content.
 */
package de.dalbevik.myzel.ui.lists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import de.dalbevik.myzel.ui.apps.AppBadgePills
import de.dalbevik.myzel.ui.apps.fadedIcon
import de.dalbevik.myzel.ui.apps.faded
import de.dalbevik.myzel.ui.apps.rememberAppBadgeState
import de.dalbevik.myzel.ui.compat.ListItem

import org.evvero.R
import org.evvero.ui.lists.AppListItem
import org.evvero.ui.utils.AsyncShimmerImage

/**
 * List row showing an app's name with its badge pills, its summary and its icon. Name, summary
 * and icon are faded when the badge state says so. A selected row uses the `surfaceVariant`
 * container color, otherwise the container is transparent.
 */
@Composable
fun AppListRow(
    item: AppListItem,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    // The name text, the pills and the icon modifier all read this one state object, so their
    // faded look always agrees.
    val state = rememberAppBadgeState(item.packageName, item.isInstalled)
    // Unselected rows are transparent, so the list's own background shows through instead of the
    // default `ListItem` container color.
    val background = if (selected) MaterialTheme.colorScheme.surfaceVariant
    else Color.Transparent
    // The icon has a null content description and is hidden from accessibility. If loading fails,
    // the `ic_repo_app_default` drawable is shown.
    ListItem(
        headlineContent = {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // When the name and the pills don't fit the width, `FlowRow` wraps them onto new
                // lines and keeps each line vertically centred.
                Text(text = item.name, modifier = Modifier.faded(state.isFaded))
                AppBadgePills(state)
            }
        },
        supportingContent = {
            Text(text = item.summary, modifier = Modifier.faded(state.isFaded))
        },
        leadingContent = {
            AsyncShimmerImage(
                model = item.iconModel,
                contentDescription = null,
                error = painterResource(R.drawable.ic_repo_app_default),
                modifier = Modifier
                    .size(48.dp)
                    .clip(MaterialTheme.shapes.medium)
                    .fadedIcon(state.isFaded)
                    .semantics { hideFromAccessibility() },
            )
        },
        colors = ListItemDefaults.colors(
            containerColor = background,
        ),
        modifier = modifier,
    )
}
