/*
 * Builds a scrollable filter panel for an app list. It shows the sort order and a compatibility
 * switch, then chip groups for categories, repositories and anti-features, then save and clear
 * rows. Every value shown is read from the model in the given AppListInfo, and every user choice
 * is sent to its actions object. The panel keeps no filter state of its own, so a chip only
 * changes after the model is updated and recomposition redraws it. One collapsible section state,
 * keyed by three string ids, is shared by the three chip groups, and a one-time effect opens the
 * groups that already have filters.
 */
package de.dalbevik.myzel.ui.lists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CrisisAlert
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import de.dalbevik.design.myzel.ContentRow
import de.dalbevik.design.myzel.ListRow
import de.dalbevik.design.myzel.SegmentedRow
import de.dalbevik.design.myzel.SettingsGroup
import de.dalbevik.design.myzel.SwitchRow
import de.dalbevik.design.components.rememberSectionState
import org.evvero.R
import org.evvero.database.AppListSortOrder
import org.evvero.ui.categories.CategoryChip
import org.evvero.ui.categories.ChipFlowRow
import org.evvero.ui.categories.chipHeight
import org.evvero.ui.icons.packageVariant
import org.evvero.ui.lists.AppListActions
import org.evvero.ui.lists.AppListInfo
import org.evvero.ui.lists.AppListModel
import org.evvero.ui.utils.AsyncShimmerImage

/**
 * The caller owns the state through info. This composable only reads model fields and forwards
 * clicks to actions.
 */
@Composable
fun AppsFilter(
    info: AppListInfo,
    modifier: Modifier = Modifier,
) {
    val model = info.model
    val actions = info.actions

    // These three ids must match the sectionId passed to each SettingsGroup below and the ids
    // added in the effect. If one place has a different spelling, that group is not tracked or
    // auto-expanded.
    val sectionState = rememberSectionState(
        listOf("filter-categories", "filter-repositories", "filter-anti-features"),
    )
    // Expand the sections that already have active filters.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once when the panel enters composition, using
        // the model as it is at that moment. Filters added later expand nothing. For example, with
        // two filtered categories and no other filters, only "filter-categories" is opened.
        sectionState.expandAll(
            buildList {
                if (model.filteredCategoryIds.isNotEmpty()) add("filter-categories")
                if (model.filteredRepositoryIds.isNotEmpty()) add("filter-repositories")
                if (model.filteredAntiFeatureIds.isNotEmpty()) add("filter-anti-features")
            },
        )
    }

    // The panel scrolls vertically because its groups can be taller than the screen.
    // navigationBarsPadding keeps the last rows clear of the system navigation bar.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SettingsGroup(name = stringResource(R.string.sort_title)) {
            row {
                // Only two orders are offered. labelOf maps NAME to the name label and any other
                // value to the updated label, so a third option added to the list would show the
                // updated label unless the when gets its own branch.
                SegmentedRow(
                    position = it,
                    selected = model.sortBy,
                    options = listOf(AppListSortOrder.NAME, AppListSortOrder.LAST_UPDATED),
                    labelOf = { order ->
                        stringResource(
                            when (order) {
                                AppListSortOrder.NAME -> R.string.myzel_sort_name
                                else -> R.string.myzel_sort_updated
                            },
                        )
                    },
                    title = null,
                    onSelect = actions::sortBy,
                )
            }
            row {
                // The switch displays model.filterIncompatible but ignores the Boolean passed to
                // its callback. The new value comes only from toggleFilterIncompatible, so what it
                // shows depends on the model flipping that flag.
                SwitchRow(
                    position = it,
                    title = stringResource(R.string.filter_only_compatible),
                    checked = model.filterIncompatible,
                    onCheckedChange = { actions.toggleFilterIncompatible() },
                )
            }
        }

        val categories = model.categories
        // categories is nullable. Both null and empty hide the whole group, so its section id is
        // never rendered.
        if (!categories.isNullOrEmpty()) {
            // The title carries the number of active category filters. With 2 selected it reads as
            // the label followed by " · 2", and with none it is the plain label.
            SettingsGroup(
                name = stringResource(R.string.main_menu__categories).withCount(model.filteredCategoryIds.size),
                sectionId = "filter-categories",
                state = sectionState,
                categoryIcon = Icons.Outlined.Category,
            ) {
                row {
                    ContentRow(it, null) {
                        ChipFlowRow {
                            categories.forEach { category ->
                                val selected = category.id in model.filteredCategoryIds
                                CategoryChip(
                                    item = category,
                                    onClick = {
                                        if (selected) {
                                            actions.removeCategory(category.id)
                                        } else {
                                            actions.addCategory(category.id)
                                        }
                                    },
                                    selected = selected,
                                )
                            }
                        }
                    }
                }
            }
        }

        // repositories is used without a null check, unlike categories and anti-features. An empty
        // list hides the group.
        if (model.repositories.isNotEmpty()) {
            SettingsGroup(
                name = stringResource(R.string.app_details_repositories).withCount(model.filteredRepositoryIds.size),
                sectionId = "filter-repositories",
                state = sectionState,
                categoryIcon = packageVariant,
            ) {
                row {
                    ContentRow(it, null) {
                        ChipFlowRow {
                            model.repositories.forEach { repo ->
                                val selected = repo.repoId in model.filteredRepositoryIds
                                FilterChip(
                                    selected = selected,
                                    onClick = {
                                        if (selected) {
                                            actions.removeRepository(repo.repoId)
                                        } else {
                                            actions.addRepository(repo.repoId)
                                        }
                                    },
                                    label = { Text(repo.name) },
                                    leadingIcon = {
                                        if (selected) {
                                            Icon(
                                                imageVector = Icons.Filled.Check,
                                                contentDescription = stringResource(R.string.filter_selected),
                                            )
                                        } else {
                                            AsyncShimmerImage(
                                                model = repo.icon,
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(24.dp)
                                                    .semantics { hideFromAccessibility() },
                                            )
                                        }
                                    },
                                    modifier = Modifier.height(chipHeight),
                                )
                            }
                        }
                    }
                }
            }
        }

        // Like categories, a null or empty list hides this group entirely.
        val antiFeatures = model.antiFeatures
        if (!antiFeatures.isNullOrEmpty()) {
            SettingsGroup(
                name = stringResource(R.string.filter_antifeatures).withCount(model.filteredAntiFeatureIds.size),
                sectionId = "filter-anti-features",
                state = sectionState,
                categoryIcon = Icons.Outlined.WarningAmber,
            ) {
                row {
                    ContentRow(it, null) {
                        ChipFlowRow {
                            antiFeatures.forEach { antiFeature ->
                                val selected = antiFeature.id in model.filteredAntiFeatureIds
                                // These chips differ from the repository chips in two ways: a
                                // Remove icon marks selection, and the selected container uses the
                                // errorContainer colour instead of the default.
                                FilterChip(
                                    selected = selected,
                                    onClick = {
                                        if (selected) {
                                            actions.removeAntiFeature(antiFeature.id)
                                        } else {
                                            actions.addAntiFeature(antiFeature.id)
                                        }
                                    },
                                    label = { Text(antiFeature.name) },
                                    leadingIcon = {
                                        if (selected) {
                                            Icon(
                                                imageVector = Icons.Filled.Remove,
                                                contentDescription = stringResource(R.string.filter_selected),
                                            )
                                        } else {
                                            // If the icon fails to load, the CrisisAlert vector is
                                            // passed as the error painter. The onSurfaceVariant
                                            // tint is passed as well, and the image stays 24 dp
                                            // and hidden from accessibility.
                                            AsyncShimmerImage(
                                                model = antiFeature.iconModel,
                                                contentDescription = null,
                                                error = rememberVectorPainter(Icons.Filled.CrisisAlert),
                                                colorFilter = ColorFilter.tint(
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                ),
                                                modifier = Modifier
                                                    .size(24.dp)
                                                    .semantics { hideFromAccessibility() },
                                            )
                                        }
                                    },
                                    colors = FilterChipDefaults.filterChipColors().copy(
                                        selectedContainerColor = MaterialTheme.colorScheme.errorContainer,
                                    ),
                                    modifier = Modifier.height(chipHeight),
                                )
                            }
                        }
                    }
                }
            }
        }

        // Only the three id sets count here. The sort order and the compatibility switch do not,
        // so Clear all stays disabled when only those two differ from their defaults.
        val anyFilterSelected = model.filteredCategoryIds.isNotEmpty() ||
            model.filteredRepositoryIds.isNotEmpty() ||
            model.filteredAntiFeatureIds.isNotEmpty()
        SettingsGroup(name = null) {
            row {
                // Save is always enabled and passes the click straight to saveFilters.
                ListRow(
                    position = it,
                    title = stringResource(R.string.filter_button_save),
                    icon = Icons.Outlined.Save,
                    onClick = actions::saveFilters,
                )
            }
            row {
                // Clear all is enabled only while at least one category, repository or
                // anti-feature filter is set.
                ListRow(
                    position = it,
                    title = stringResource(R.string.filter_button_clear_all),
                    icon = Icons.Outlined.Clear,
                    enabled = anyFilterSelected,
                    onClick = actions::clearFilters,
                )
            }
        }
    }
}

/**
 * Appends a middle dot and the count to a label, for the group titles above. A count of zero or
 * less returns the receiver unchanged, so "Repositories".withCount(3) gives "Repositories · 3" and
 * "Repositories".withCount(0) gives "Repositories".
 */
fun String.withCount(count: Int): String {
    if (count <= 0) return this
    return "$this · $count"
}
