/*
 * Renders recently updated apps from a RecentAppsModel, or a loading indicator while the model is
 * null. Items are narrowed by the selected filter chip and, optionally, by repo, then reduced to
 * one entry per package and grouped into sections by days since their last update. A long press on
 * a card toggles that app's panel, and Back closes it first. When currentPackageName is set, the
 * list becomes a selectable group and the matching card is marked selected. RecentDisplay
 * summarises the visible items as counts of new and updated apps.
 */
package de.dalbevik.myzel.recent

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.plus
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.dalbevik.design.components.ChipRow
import de.dalbevik.design.components.DeviceDisplay
import de.dalbevik.design.components.StatusTone
import de.dalbevik.design.components.TabChip
import de.dalbevik.myzel.ui.apps.AppListPanelCard
import de.dalbevik.myzel.ui.apps.SectionTitle
import de.dalbevik.myzel.ui.apps.dayTitle
import de.dalbevik.myzel.ui.apps.daysSince
import de.dalbevik.myzel.ui.apps.rememberAppPanelHost
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar

import org.evvero.R
import org.evvero.ui.utils.BigLoadingIndicator

/** Recently updated apps, grouped by day. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecentAppsScreen(
    model: RecentAppsModel?,
    initialRepoId: Long?,
    currentPackageName: String?,
    onBackClick: () -> Unit,
    onItemClick: (packageName: String) -> Unit,
) {
    val topAppBarState = rememberTopAppBarState()
    // With enterAlways, the bar collapses while scrolling down and reappears as soon as scrolling
    // up starts; the Scaffold's nestedScroll connection feeds it the scroll deltas.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)

    // Holds the package name whose panel is open, or null. Because it is a single value, opening
    // one panel replaces any other.
    var openPanel by rememberSaveable { mutableStateOf<String?>(null) }
    // Enabled only while a panel is open, so Back first closes the panel and otherwise falls
    // through to outer handling.
    BackHandler(enabled = openPanel != null) { openPanel = null }

    // Local UI state: filter chip and selected repo.
    var filter by rememberSaveable { mutableStateOf(RecentFilter.ALL) }
    // initialRepoId only seeds this state; later changes to the parameter do not reset the saved
    // selection.
    var repoId by rememberSaveable { mutableStateOf(initialRepoId) }

    // Read once here and reused as the long-click label of every card.
    val optionsLabel = stringResource(R.string.myzel_my_apps_options)
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = { AppBarTitle() },
                navigationIcon = { BackButton(onBackClick) },
                scrollBehavior = scrollBehavior,
            )
        },
    ) { innerPadding ->
        val panelHost = rememberAppPanelHost(
            onItemClick,
            { openPanel = null },
            { packageName ->
                model?.items?.firstOrNull { it.app.packageName == packageName }?.app?.iconModel
            },
            innerPadding.calculateBottomPadding(),
        )
        // Returning from the content lambda keeps the top bar visible during loading; the icon
        // lookup above reads model lazily and yields null while it is absent.
        if (model == null) {
            BigLoadingIndicator(Modifier.padding(innerPadding))
            return@Scaffold
        }
        // When repoId is null or matches no repo in the model, selectedRepo is null and items from
        // every repo stay visible.
        val selectedRepo = model.repos.find { it.repoId == repoId }

        // Filter by repo and chip, keeping only the first item per package.
        val visibleItems = remember(model, filter, selectedRepo) {
            // Filtering runs before distinctBy so the kept entry is the first one that matches.
            // For example, with entries [A from repo 1, A from repo 2] and repo 2 selected, A from
            // repo 2 survives instead of being dropped.
            model.items
                .filter { selectedRepo == null || it.app.repoId == selectedRepo.repoId }
                .filter { filter.matches(it) }
                .distinctBy { it.app.packageName }
        }
        // groupBy keeps first-encounter order, so sections follow model.items order. For example,
        // items 0, 0 and 2 days old give a 0 group with 2 items and a 2 group with 1 item.
        val byDays = remember(visibleItems) {
            visibleItems.groupBy { it.app.lastUpdated.daysSince() }
        }

        // The group semantics apply only when an opened app exists, matching the per-card selected
        // flag below.
        LazyColumn(
            modifier = Modifier.then(
                if (currentPackageName == null) Modifier else Modifier.selectableGroup()
            ),
            contentPadding = innerPadding + PaddingValues(0.dp, 8.dp, 0.dp, 16.dp),
        ) {
            // Fixed string keys separate header rows from app rows, which are keyed by package
            // name.
            item(key = "myzel_display", contentType = "display") {
                RecentDisplay(
                    items = visibleItems,
                    selectedRepo = selectedRepo,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            item(key = "myzel_filters", contentType = "chips") {
                ChipRow(
                    items = RecentFilter.entries,
                    modifier = Modifier.padding(top = 12.dp),
                ) { chip ->
                    TabChip(stringResource(chip.label), filter == chip, { filter = chip })
                }
            }
            // With zero or one repo, the repo chip row is omitted entirely.
            if (model.repos.size > 1) {
                item(key = "myzel_repos", contentType = "chips") {
                    // null entry = every repo's apps
                    val allReposLabel = stringResource(R.string.myzel_recent_all_repos)
                    // The leading null shifts every repo chip up by one index.
                    val repoLabels = listOf<RecentRepo?>(null) + model.repos
                    // scrollToIndex adds one for that shift. With no selected repo, indexOf
                    // returns -1, which gives 0, the all-repos chip; a repo at index 2 gives 3.
                    ChipRow(
                        items = repoLabels,
                        modifier = Modifier.padding(top = 4.dp),
                        initialIndex = model.repos.indexOf(selectedRepo) + 1,
                    ) { chipRepo ->
                        TabChip(
                            chipRepo?.name ?: allReposLabel,
                            chipRepo?.repoId == selectedRepo?.repoId,
                            { repoId = chipRepo?.repoId },
                        )
                    }
                }
            }
            // The display and chip rows stay above this hint, so filters can still be changed.
            if (visibleItems.isEmpty()) {
                item(key = "myzel_empty") {
                    EmptyListHint(stringResource(R.string.myzel_empty_recent))
                }
            }
            // Each day count is a distinct groupBy key, so every header key is unique.
            byDays.forEach { (days, items) ->
                item(key = "myzel_day_$days", contentType = "day") {
                    // All items in a group share the same daysSince value, so the first item's
                    // date stands for the whole section.
                    SectionTitle(
                        items.first().app.lastUpdated.dayTitle(),
                        Modifier.animateItem(),
                        count = items.size,
                    )
                }
                // keyed by package name
                items(
                    items = items,
                    key = { it.app.packageName },
                    contentType = { "app" },
                ) { item ->
                    val app = item.app
                    // Package names are unique across all sections thanks to distinctBy, which the
                    // LazyColumn keys require.
                    val packageName = app.packageName
                    // marks the currently opened app for accessibility
                    val selectionModifier = if (currentPackageName == null) {
                        Modifier
                    } else {
                        // Sets selected to true only for the opened app and false for the rest.
                        Modifier.semantics { selected = packageName == currentPackageName }
                    }
                    // A long press on an already open card closes it; on any other card it opens
                    // that one instead.
                    AppListPanelCard(
                        item = app,
                        myAppItem = item.installed,
                        isActive = currentPackageName == packageName,
                        isOpen = openPanel == packageName,
                        host = panelHost,
                        modifier = Modifier.animateItem(),
                        itemModifier = Modifier
                            .combinedClickable(
                                onLongClickLabel = optionsLabel,
                                onLongClick = {
                                    openPanel = if (openPanel == packageName) null else packageName
                                },
                                onClick = { onItemClick(packageName) },
                            )
                            .then(selectionModifier),
                        updatedDays = app.lastUpdated.daysSince(),
                    )
                }
            }
        }
    }
}

/**
 * Summarises a list of items as status text and tone for the header display.
 */
@Composable
fun RecentDisplay(
    items: List<RecentItem>,
    selectedRepo: RecentRepo?,
    modifier: Modifier,
) {
    // Every item that is not new counts as updated. For example, 5 items with 2 new give "2 new"
    // and "3 updated", joined into one string.
    val newCount = items.count { it.isNew }
    val updatedCount = items.size - newCount
    val newText = pluralStringResource(R.plurals.myzel_display_new, newCount, newCount)
    val updatedText = pluralStringResource(R.plurals.myzel_display_updated, updatedCount, updatedCount)
    // When both counts are zero, the else branch shows the new-apps plural with a count of 0.
    val counts = when {
        newCount > 0 && updatedCount > 0 -> stringResource(R.string.myzel_display_joined, newText, updatedText)
        updatedCount > 0 -> updatedText
        else -> newText
    }
    // The neutral tone is used only for an empty list.
    val tone = if (items.isEmpty()) StatusTone.NEUTRAL else StatusTone.POSITIVE
    // With no repo selected, the myzel_recent_days string takes the repo name's place.
    DeviceDisplay(
        text = counts,
        tone = tone,
        modifier = modifier,
        detail = selectedRepo?.name ?: stringResource(R.string.myzel_recent_days),
    )
}

/** The title, on one line so that a long translation is not wrapped. */
@Composable
private fun AppBarTitle() {
    Text(text = stringResource(R.string.myzel_recent_title), maxLines = 1)
}

/** [text] centred in the list, where its apps would be. */
@Composable
private fun EmptyListHint(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center,
    )
}
