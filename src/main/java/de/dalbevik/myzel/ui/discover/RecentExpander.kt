/*
 * Builds the collapsible "recent apps" section of the discover screen. recentAppsOf merges
 * featured items with recently updated candidates into one newest-first list with one entry per
 * package. RecentExpander shows a header with a count and, when expanded, the first 12 entries of
 * the list it is given, grouped by day, each drawn by RecentRow. Both the header and the "less"
 * button flip one saved expanded flag. The count parameter is passed separately from the list, so
 * the header number and the show-all label need not match the number of rows shown.
 */
package de.dalbevik.myzel.ui.discover

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import de.dalbevik.design.components.KeyStyle
import de.dalbevik.design.components.MonoLabel
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.emphasizedSpec
import de.dalbevik.myzel.ui.apps.AppBadgeRow
import de.dalbevik.myzel.ui.apps.IconCircle
import de.dalbevik.myzel.ui.apps.daysSince
import de.dalbevik.myzel.ui.apps.dayTitle
import de.dalbevik.myzel.ui.apps.faded
import de.dalbevik.myzel.ui.apps.fadedIcon
import de.dalbevik.myzel.ui.apps.rememberAppBadgeState

import org.evvero.R
import org.evvero.ui.discover.AppDiscoverItem

internal fun recentAppsOf(
    featured: List<AppDiscoverItem>,
    candidates: List<AppDiscoverItem>,
): List<AppDiscoverItem> {
    // Only candidates updated within the last 14 days are added.
    val cutoff = System.currentTimeMillis() - 14L * 24 * 60 * 60 * 1000
    // Featured items skip the cutoff filter and are always included. Sorting comes before
    // distinctBy, so distinctBy keeps the newest copy of each package. For example, package A
    // featured with lastUpdated 100 and as a candidate with 200 keeps only the 200 entry. The sort
    // is stable, so on a tie the featured copy wins because featured items come first in the
    // concatenation.
    return (featured + candidates.filter { it.lastUpdated >= cutoff })
        .sortedByDescending { it.lastUpdated }
        .distinctBy { it.packageName }
}

/**
 * Diameter of the app icon circle in each recent row. It is internal, so it is visible across the
 * module.
 */
internal val RowIconSize = 40.dp

/**
 * Renders the tappable header: a history icon, a title marked as a heading, the count in
 * monospace, and an arrow that animates from 0° to 180° as expanded turns true. The caller owns
 * the expanded state, and this header only reports clicks through onClick.
 */
@Composable
private fun ExpanderHeader(count: Int, expanded: Boolean, onClick: () -> Unit) {
    val arrowAngle by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "arrow",
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(LocalDesignShapes.current.group),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // clickable comes before heightIn and padding, so the whole 56 dp minimum area, padding
        // included, responds to taps. The accessibility click label switches to the "less" string
        // while expanded.
        Row(
            modifier = Modifier
                .clickable(
                    onClickLabel = if (expanded) stringResource(R.string.myzel_recent_less)
                    else stringResource(R.string.expand),
                    onClick = onClick,
                )
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.History,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(16.dp))
            // weight(1f) lets the title take the leftover width, which pushes the count and arrow
            // to the end of the row.
            Text(
                text = stringResource(R.string.myzel_recent_title),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f).semantics { heading() },
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = count.toString(),
                style = MaterialTheme.typography.bodyMedium,
                fontFamily = FontFamily.Monospace,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.rotate(arrowAngle),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shows the header and, below it, an animated panel with grouped rows and two buttons. Taps on
 * rows go to onItemClick, and onShowAll is called only from the second button.
 */
@Composable
fun RecentExpander(
    recentApps: List<AppDiscoverItem>,
    count: Int,
    onItemClick: (AppDiscoverItem) -> Unit,
    onShowAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the open or closed state across configuration changes. It starts
    // collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val shapes = LocalDesignShapes.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ExpanderHeader(count = count, expanded = expanded, onClick = { expanded = !expanded })
        // The panel content stays in composition only while visible or animating. The remembered
        // values below are therefore rebuilt each time the panel reopens.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(emphasizedSpec()) + fadeIn(emphasizedSpec()),
            exit = shrinkVertically(emphasizedSpec()) + fadeOut(emphasizedSpec()),
        ) {
            // Caps the panel at 12 rows. The cap is recomputed whenever a new recentApps list
            // instance arrives.
            val visibleApps = remember(recentApps) { recentApps.take(12) }
            // groupBy keeps keys in order of first appearance. A newest-first list, as
            // recentAppsOf returns, therefore yields groups from the most recent day down. For
            // example, items at days 0, 0 and 3 become a group of 2 followed by a group of 1.
            val groups = remember(visibleApps) { visibleApps.groupBy { it.lastUpdated.daysSince() } }
            // Indexed by package name for each row. A missing entry gives null, and the row then
            // shows no version line.
            val latestVersionNames = rememberLatestVersionNames(visibleApps)
            Column {
                // Every item in a group shares the same daysSince value, so the first item's
                // timestamp supplies the day title. The label shows that title and the group size.
                groups.values.forEach { group ->
                    MonoLabel(
                        text = "${group.first().lastUpdated.dayTitle()} · ${group.size}",
                        modifier = Modifier
                            .padding(start = 8.dp, top = 16.dp, bottom = 8.dp)
                            .semantics { heading() },
                    )
                    Column(
                        verticalArrangement = Arrangement.spacedBy(shapes.rowGap),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Rows in a group form one rounded block. The first row gets the large
                        // group radius on top, the last gets it on the bottom, and any others use
                        // the inner radius. A single-item group gets the group radius on all four
                        // corners.
                        group.forEachIndexed { index, item ->
                            val top = if (index == 0) shapes.group else shapes.inner
                            val bottom = if (index == group.lastIndex) shapes.group else shapes.inner
                            RecentRow(
                                item = item,
                                latestVersion = latestVersionNames[item.packageName],
                                shape = RoundedCornerShape(top, top, bottom, bottom),
                                onClick = onItemClick,
                            )
                        }
                    }
                }
                // Both buttons take weight(1f), so they split the width evenly with 12 dp between
                // them.
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Collapses through the same flag the header toggles, so the header arrow
                    // rotates back as well.
                    PillButton(
                        text = stringResource(R.string.myzel_recent_less),
                        onClick = { expanded = false },
                        modifier = Modifier.weight(1f),
                        style = KeyStyle.ALU,
                    )
                    // count is passed twice: first to pick the plural form, then as the format
                    // argument shown in the text.
                    PillButton(
                        text = pluralStringResource(
                            R.plurals.myzel_recent_show_all,
                            count,
                            count,
                        ),
                        onClick = onShowAll,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Renders one clickable app row: icon, bold name, optional monospace version, and trailing badges.
 * The name and version are each cut to one line with an ellipsis.
 */
@Composable
private fun RecentRow(
    item: AppDiscoverItem,
    latestVersion: String?,
    shape: Shape,
    onClick: (AppDiscoverItem) -> Unit,
) {
    // The badge state is keyed on package, install status and update time. Its isFaded flag dims
    // both the icon box and the text column.
    val state = rememberAppBadgeState(item.packageName, item.isInstalled, item.lastUpdated.daysSince())
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(
            modifier = Modifier
                .clickable { onClick(item) }
                .heightIn(min = 64.dp)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.fadedIcon(state.isFaded), contentAlignment = Alignment.TopStart) {
                IconCircle(image = item.imageModel, size = RowIconSize)
            }
            Column(modifier = Modifier.weight(1f).faded(state.isFaded)) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // An empty version string is treated like null, so no blank second line appears.
                latestVersion?.takeIf { it.isNotEmpty() }?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Because the text column is weighted, the badges sit at the end of the row.
            AppBadgeRow(state = state)
        }
    }
}
