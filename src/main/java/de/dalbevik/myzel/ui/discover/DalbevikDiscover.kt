/*
 * Builds the Discover screen's column: a display picker card, a row of section chips with the
 * chosen section's app carousel, a recently updated block and the category list.
 * DalbevikDiscoverColumn picks the selected section from the list by id and passes tap callbacks
 * down unchanged. The carousel, its loading skeleton and the show-all card share the smallCard
 * modifier and the Small* dimensions, so they line up. Each carousel keeps the last first-app and
 * refresh-count pair it saw and scrolls back to the start when either changes.
 */
package de.dalbevik.myzel.ui.discover

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.rounded.Watch
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import de.dalbevik.design.components.designCard
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.myzel.ui.apps.IconCircle
import de.dalbevik.myzel.ui.apps.fadedIcon
import de.dalbevik.myzel.ui.apps.faded
import de.dalbevik.myzel.ui.apps.rememberAppBadgeState
import de.dalbevik.myzel.ui.apps.updatedAgoText
import de.dalbevik.myzel.ui.categories.CategoryList

import org.evvero.R
import org.evvero.ui.categories.CategoryGroup
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.discover.AppDiscoverItem

/**
 * The Discover column: display picker card, section chips with the selected section's
 * carousel (or a loading placeholder), the recently updated block and the category list.
 */
@Composable
fun DalbevikDiscoverColumn(
    sections: List<CarouselSection>,
    loading: Boolean,
    selectedSectionId: String?,
    onSectionSelect: (String) -> Unit,
    onSectionChipTap: (MyzelAppList) -> Unit,
    onRecentlyUpdatedTapApp: (AppDiscoverItem) -> Unit,
    recentlyUpdatedList: List<AppDiscoverItem>,
    recentlyUpdatedCount: Int,
    onRecentlyUpdatedExpand: () -> Unit,
    categoryItems: Map<CategoryGroup, List<CategoryItem>>,
    onCategoryTap: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        // Display picker inside a raised card.
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 10.dp, end = 12.dp)
                .fillMaxWidth()
                .designCard()
                .padding(8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            DiscoverDisplay(Modifier, onCategoryTap)
        }

        // Resolved on every recomposition; an id that matches no section, or a null id, gives
        // null, and then neither chips nor carousel are shown.
        val selectedSection = sections.firstOrNull { it.id == selectedSectionId }
        when {
            // Loading wins over a selected section, so the chips are hidden while loading even if
            // a section matches.
            loading -> DalbevikLoadingCarousel(modifier = Modifier.padding(top = 14.dp))
            selectedSection != null -> {
                SectionChips(
                    sections = sections,
                    selectedId = selectedSection.id,
                    onSelect = onSectionSelect,
                    modifier = Modifier.padding(top = 14.dp),
                )
                // The carousel cross-fades whenever the selected section value changes, such as on
                // a chip tap; the show-all card opens the list of the section being drawn, not one
                // captured earlier.
                Crossfade(targetState = selectedSection, label = "carousel") { section ->
                    DalbevikCarousel(
                        apps = section.apps,
                        onAppTap = onRecentlyUpdatedTapApp,
                        onShowAll = { onSectionChipTap(section.list) },
                    )
                }
            }
        }

        // The total count is passed separately from the list, so this block does not take it from
        // the list's size.
        if (recentlyUpdatedList.isNotEmpty()) {
            RecentExpander(
                recentlyUpdatedList = recentlyUpdatedList,
                totalCount = recentlyUpdatedCount,
                onTapApp = onRecentlyUpdatedTapApp,
                onExpand = onRecentlyUpdatedExpand,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
            )
        }

        CategoryList(
            items = categoryItems,
            onTap = onCategoryTap,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = if (loading || selectedSection != null) 0.dp else 12.dp),
        )
    }
}

/**
 * Shared by the clip and the border below, so the unselected outline follows the same rounded
 * corners as the filled chip.
 */
val ChipShape = RoundedCornerShape(12.dp)

@Composable
fun SectionChips(
    sections: List<CarouselSection>,
    selectedId: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val cardBorder = LocalDesignColors.current.cardBorder
    // The chips scroll sideways when they overflow; the horizontal padding is applied inside the
    // scroll, so it scrolls with the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (section in sections) {
            // At most one chip is selected when section ids are unique; a duplicate id would
            // highlight several.
            val selected = section.id == selectedId
            Box(
                modifier = Modifier
                    .height(36.dp)
                    .clip(ChipShape)
                    .then(
                        if (selected) Modifier.background(scheme.primaryContainer)
                        else Modifier.border(1.dp, cardBorder, ChipShape),
                    )
                    .selectable(selected = selected, role = Role.Tab) { onSelect(section.id) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = section.list.title,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (selected) scheme.onPrimaryContainer else scheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Horizontally scrolling row of small app cards with faded edges and a trailing
 * "show all" card. Scrolls back to the start when the first app or the repo refresh
 * count changes.
 */
@Composable
fun DalbevikCarousel(
    apps: List<AppDiscoverItem>,
    onAppTap: (AppDiscoverItem) -> Unit,
    onShowAll: () -> Unit,
) {
    val state = rememberLazyListState()
    // Null for an empty list; combined with the refresh count, this decides when the list must
    // jump back to the start.
    val signature = apps.firstOrNull()?.packageName
    val refreshes = LocalRepoRefreshes.current
    val richMotion = LocalDesignEffects.current.richMotion
    // Last (first app, refresh count) pair the list was scrolled for.
    var shown by remember { mutableStateOf(signature to refreshes) }
    // Example: the pair goes from ("a", 3) to ("b", 3) after new data; the check fails, the pair
    // is stored and the list scrolls to item 0, animated only when rich motion is on.
    LaunchedEffect(signature, refreshes) {
        if (shown == (signature to refreshes)) return@LaunchedEffect
        shown = signature to refreshes
        if (richMotion) state.animateScrollToItem(0) else state.scrollToItem(0)
    }
    // Both fades animate between 0 and 1 as the list gains or loses room to scroll in each
    // direction.
    val fadeStart by animateFloatAsState(
        targetValue = if (state.canScrollBackward) 1f else 0f,
        label = "startFade",
    )
    val fadeEnd by animateFloatAsState(
        targetValue = if (state.canScrollForward) 1f else 0f,
        label = "endFade",
    )
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Version names shown in the card subtitle, keyed by package name.
    val latestVersions = rememberLatestVersionNames(apps)
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .fadingEdges(
                startFadeProvider = { if (isRtl) fadeEnd else fadeStart },
                endFadeProvider = { if (isRtl) fadeStart else fadeEnd },
            ),
        state = state,
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(SmallCardGap),
    ) {
        // Package names are the item keys, so they must be unique in the list, as LazyRow rejects
        // duplicate keys; the show-all key must not equal any package name.
        items(apps, key = { it.packageName }) { app ->
            SmallAppCard(
                item = app,
                versionName = latestVersions[app.packageName],
                onTap = onAppTap,
            )
        }
        item(key = "myzel_show_all") {
            SmallShowAllCard(onClick = onShowAll)
        }
    }
}

// Dimensions of the small cards in the Dalbevik carousel.
val SmallCardWidth = 112.dp
/**
 * A minimum height only; smallCard uses heightIn, so taller content makes a card grow.
 */
val SmallCardHeight = 118.dp
/**
 * Used by both the carousel and the loading skeleton, so both show the same spacing.
 */
val SmallCardGap = 10.dp
val SmallIconSize = 48.dp
val SmallIconShape = RoundedCornerShape(14.dp)

/**
 * Loading skeleton mirroring the rhythm of [DalbevikCarousel]: placeholder card
 * surfaces with a loading indicator on top.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun DalbevikLoadingCarousel(modifier: Modifier = Modifier) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .fadingEdges(
                    startFadeProvider = { if (isRtl) 1f else 0f },
                    endFadeProvider = { if (isRtl) 0f else 1f },
                )
                .horizontalScroll(rememberScrollState(), enabled = false)
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(SmallCardGap),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(4) {
                // A null onClick leaves the placeholder cards without a click handler.
                Box(modifier = Modifier.smallCard(onClick = null))
            }
        }
        // Drawn after the row in the same Box, so it sits centered on top of the placeholder
        // cards.
        LoadingIndicator()
    }
}

/**
 * A small app card used by the Dalbevik carousel: icon in the top-left with an optional
 * watch glyph at the far end, the app name below, and a subtitle with the accent-colored
 * "Updated N days ago" text and the version name separated by a bullet.
 */
@Composable
fun SmallAppCard(item: AppDiscoverItem, versionName: String?, onTap: (AppDiscoverItem) -> Unit) {
    // Supplies the isFaded, isWatch and updatedDays values used below, from the package name,
    // install flag and last-update time.
    val badgeState = rememberAppBadgeState(
        packageName = item.packageName,
        isInstalled = item.isInstalled,
        lastUpdated = item.lastUpdated,
    )

    Column(
        modifier = Modifier.smallCard(onClick = { onTap(item) }),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Icon on the start side; watch apps get a watch glyph pushed to the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The same isFaded flag drives the icon, the watch glyph and the text column, so the
            // whole card content changes together.
            Box(modifier = Modifier.fadedIcon(badgeState.isFaded)) {
                IconCircle(imageModel = item.imageModel, size = SmallIconSize, shape = SmallIconShape)
            }
            if (badgeState.isWatch) {
                // The weighted spacer takes all free width and pushes the glyph to the row's end;
                // without a watch badge the icon sits alone at the start.
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = Icons.Rounded.Watch,
                    contentDescription = stringResource(R.string.myzel_tag_watch),
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .size(WatchIconSize)
                        .faded(badgeState.isFaded),
                )
            }
        }
        Column(
            modifier = Modifier.faded(badgeState.isFaded),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = item.name,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // No age text when updatedDays is null; the day count is converted to Int before
            // formatting.
            val ago = badgeState.updatedDays?.let { updatedAgoText(it.toInt()) }
            val accent = MaterialTheme.colorScheme.primary
            // Example: "Updated 3 days ago" and "1.2" give "Updated 3 days ago · 1.2"; with no age
            // only "1.2" shows; with an age and a null or empty version only the age shows, with
            // no bullet; with neither the subtitle is empty.
            val subtitle = buildAnnotatedString {
                if (ago != null) {
                    withStyle(SpanStyle(color = accent)) { append(ago) }
                    if (!versionName.isNullOrEmpty()) append(" · ")
                }
                append(versionName ?: "")
            }
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

val WatchIconSize = 18.dp

@Composable
fun SmallShowAllCard(onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.smallCard(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Same size as the app icons, so the show-all card's label lines up with the app names
        // beside it.
        Box(
            modifier = Modifier
                .size(SmallIconSize)
                .clip(CircleShape)
                .background(scheme.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Apps,
                contentDescription = null,
                tint = scheme.onSecondaryContainer,
            )
        }
        Text(
            text = stringResource(R.string.myzel_show_all),
            style = MaterialTheme.typography.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun Modifier.smallCard(onClick: (() -> Unit)?): Modifier {
    return this
        .width(SmallCardWidth)
        .heightIn(min = SmallCardHeight)
        .designCard()
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(horizontal = 10.dp, vertical = 12.dp)
}
