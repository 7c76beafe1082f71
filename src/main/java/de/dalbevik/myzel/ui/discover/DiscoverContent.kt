/*
 * Builds the discover screen from two app lists, each taken from a loaded model or a snapshot
 * fallback. The lists form an accordion where one list at a time is expanded into a horizontally
 * scrolling carousel and the other is collapsed into a tappable card, followed by a day-grouped
 * expander of recent updates and the category list. While either list is still unknown, a static
 * grid of placeholders with a loading indicator takes the accordion's place. The carousels and the
 * placeholder grid share fadingEdges, which masks the physical left and right edges with a
 * gradient, so callers map layout start and end to those sides themselves. Taps leave through the
 * callbacks.
 */
package de.dalbevik.myzel.ui.discover

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.emphasizedSpec
import de.dalbevik.myzel.ui.categories.CategoryList

import org.evvero.R
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.discover.AppDiscoverItem
import org.evvero.ui.discover.LoadedDiscoverModel
import org.evvero.ui.lists.AppListType
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.recent.RecentApps
import de.dalbevik.myzel.ui.nav.RepoBoardSwitch

/**
 * Width of each faded edge in fadingEdges, capped there at half the drawn width.
 */
private val FadeWidth = 56.dp

/**
 * Composable that renders the main content of the discover screen.
 */
@Composable
fun DiscoverContent(
    model: LoadedDiscoverModel,
    onListTap: (list: AppListType) -> Unit,
    onAppTap: (app: AppDiscoverItem) -> Unit,
    onCategoryTap: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    val newTitle = stringResource(R.string.app_list_new)
    val recentlyUpdatedTitle = stringResource(R.string.app_list_recently_updated)
    // Until the model has loaded both lists, fall back to the snapshot items.
    val snapshotItems =
        if (model.newAppsLoaded && model.recentlyUpdatedAppsLoaded) null
        else rememberSnapshotItems()
    // Each list uses the model's copy once that list is loaded and otherwise the snapshot's, so
    // one list can come from the model while the other still comes from the snapshot.
    val newApps = if (model.newAppsLoaded) model.newApps else snapshotItems?.newApps
    val recentlyUpdatedApps =
        if (model.recentlyUpdatedAppsLoaded) model.recentlyUpdatedApps
        else snapshotItems?.recentlyUpdatedApps
    // Loading lasts while either list is null; a known but empty list counts as resolved, so two
    // empty lists end loading with no carousel sections at all.
    val isLoading = newApps == null || recentlyUpdatedApps == null
    // One collapsible section per non-empty list, once both lists are known.
    val carouselSections = buildList {
        // Sections are built only when both lists are known, so the accordion never shows one list
        // while the other is still loading; an empty list gets no section.
        if (newApps != null && recentlyUpdatedApps != null) {
            if (newApps.isNotEmpty()) add(
                CarouselSection(
                    id = "new",
                    list = AppListType.New(newTitle),
                    icon = Icons.Default.NewReleases,
                    apps = newApps,
                )
            )
            if (recentlyUpdatedApps.isNotEmpty()) add(
                CarouselSection(
                    id = "recently_updated",
                    list = AppListType.RecentlyUpdated(recentlyUpdatedTitle),
                    icon = Icons.Default.Update,
                    apps = recentlyUpdatedApps,
                )
            )
        }
    }
    // Id of the expanded section; falls back to the first section
    var activeSection by rememberSaveable { mutableStateOf<String?>(null) }
    // A saved id that matches no current section, for example because its list became empty, falls
    // back to the first section, so whenever sections exist exactly one is expanded; with no
    // sections this is null.
    val effectiveActive = carouselSections.find { it.id == activeSection }?.id
        ?: carouselSections.firstOrNull()?.id
    // rowGap is split into half above and half below each collapsed card, so two adjacent cards
    // end up one full rowGap apart.
    val rowGap = LocalDesignShapes.current.rowGap
    // The outer box fills the screen, while the caller's modifier applies only to the inner
    // Column.
    RepoRefreshBox(Modifier.fillMaxSize()) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // While a repository update runs, its board stands in place of the carousels.
            RepoBoardSwitch {
                // Loading is checked first; when both lists are loaded but empty, nothing is drawn
                // inside the switch.
                if (isLoading) {
                    LoadingCarousel(Modifier.padding(top = 8.dp))
                } else if (carouselSections.isNotEmpty()) {
                    Column(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // key(section.id) ties each section's visibility animation state to its
                        // id, so when a list appears or disappears the remaining section keeps its
                        // own state instead of taking over another's.
                        carouselSections.forEachIndexed { index, section ->
                            key(section.id) {
                                val active = section.id == effectiveActive
                                // The expanded carousel splits collapsed cards into separate
                                // groups, and these flags mark where a group begins and ends.
                                // Example with sections new and recently_updated and new active:
                                // recently_updated has index 1, its predecessor is active and it
                                // is the last section, so both flags are true and its card gets
                                // group radii on all corners.
                                val groupTop = index == 0 || carouselSections[index - 1].id == effectiveActive
                                val groupBottom = index == carouselSections.lastIndex || carouselSections[index + 1].id == effectiveActive
                                // Each section contributes one collapsed card and one expanded carousel
                                // revealed/hidden by the same `active` flag, so the active toggle drives
                                // both AnimatedVisibility blocks at once.
                                AnimatedVisibility(
                                    visible = !active,
                                    enter = expandVertically(emphasizedSpec()) +
                                            fadeIn(emphasizedSpec()),
                                    exit = shrinkVertically(emphasizedSpec()) +
                                            fadeOut(emphasizedSpec()),
                                ) {
                                    // Tapping a collapsed card makes it the active section; the
                                    // carousel that was open collapses back into its card in the
                                    // same recomposition, so only one carousel stays open.
                                    SectionCard(
                                        icon = section.icon,
                                        title = section.list.title,
                                        groupTop = groupTop,
                                        groupBottom = groupBottom,
                                        onClick = { activeSection = section.id },
                                        modifier = Modifier.padding(
                                            vertical = rowGap / 2,
                                            horizontal = 16.dp,
                                        ),
                                    )
                                }
                                // Card and carousel use the same emphasized enter and exit specs,
                                // so the shrinking card and the growing carousel run on the same
                                // timing.
                                AnimatedVisibility(
                                    visible = active,
                                    enter = expandVertically(emphasizedSpec()) +
                                            fadeIn(emphasizedSpec()),
                                    exit = shrinkVertically(emphasizedSpec()) +
                                            fadeOut(emphasizedSpec()),
                                ) {
                                    // Show all passes this section's AppListType, which already
                                    // carries the resolved title.
                                    AppCarousel(
                                        list = section.apps,
                                        onAppTap = onAppTap,
                                        onShowAll = { onListTap(section.list) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The recently updated apps again, grouped by day in an expander.
            if (!recentlyUpdatedApps.isNullOrEmpty()) RecentExpander(
                recentApps = recentlyUpdatedApps,
                count = recentlyUpdatedApps.size,
                onItemClick = onAppTap,
                onShowAll = { onCategoryTap(RecentApps()) },
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            // The categories sit outside RepoBoardSwitch, so they stay visible during a repository
            // update, as does the recent expander above.
            CategoryList(
                map = model.categories,
                onNavigate = onCategoryTap,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Carousel composable that renders a horizontal loading state that wraps the [LoadingIndicator] Material3
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun LoadingCarousel(modifier: Modifier = Modifier) {
    // Layout direction only decides which physical side fades: the placeholders always fade toward
    // the end side and never at the start.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val startEdge = { if (isRtl) 1f else 0f }
    val endEdge = { if (isRtl) 0f else 1f }
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // The horizontalScroll with scrolling disabled lets the row measure its content wider than
        // the screen instead of squeezing the cards, while the user cannot scroll it; the part
        // past the edge is clipped and faded.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .fadingEdges(startEdge, endEdge)
                .horizontalScroll(rememberScrollState(), enabled = false)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(CardGap),
            verticalAlignment = Alignment.Top,
        ) {
            // Three columns of two placeholders mirror the two-row columns of AppCarousel.
            repeat(3) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(CardGap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    repeat(2) { PlaceholderCard() }
                }
            }
        }
        // Drawn after the Row inside the Box, so the indicator sits centred on top of the
        // placeholders.
        LoadingIndicator()
    }
}

/**
 * Lazy horizontal carousel showing the apps of a list in columns of two and a trailing
 * "Show all" card. Start and end fade smoothly while the list can scroll further.
 */
@Composable
fun AppCarousel(
    list: List<AppDiscoverItem>,
    onAppTap: (app: AppDiscoverItem) -> Unit,
    onShowAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // The start fade shows only while items are hidden before the first visible one, and the end
    // fade only while more remain after the last; animateFloatAsState eases each between 0 and 1
    // instead of snapping.
    val app0Alpha by animateFloatAsState(
        targetValue = if (listState.canScrollBackward) 1f else 0f,
        label = "startFade",
    )
    val appLastAlpha by animateFloatAsState(
        targetValue = if (listState.canScrollForward) 1f else 0f,
        label = "endFade",
    )
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // fadingEdges works in physical left and right, so in right-to-left layouts the end-side alpha
    // is drawn on the left and the start-side alpha on the right.
    val leadingEdge = { if (isRtl) appLastAlpha else app0Alpha }
    val trailingEdge = { if (isRtl) app0Alpha else appLastAlpha }
    // Version names are looked up per card by package name; a missing entry passes null to
    // AppCard.
    val versionNames = rememberLatestVersionNames(list)
    // Every app card plus trailing 'Show all' card,
    // chunked in 2 to have 2 rows per column for a typical discover carousel
    val columns = remember(list) {
        (list.map<AppDiscoverItem, CarouselCell> { CarouselCell.App(it) } + CarouselCell.ShowAll).chunked(2)
    }
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .fadingEdges(leadingEdge = leadingEdge, trailingEdge = trailingEdge),
        state = listState,
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(CardGap),
    ) {
        // The cells are chunked in pairs: 5 apps give 6 cells and 3 full columns, while 4 apps
        // give 5 cells and a last column holding only Show all; an empty list still yields one
        // column with Show all. Each column is keyed by its first cell's key, so it keeps its
        // identity as long as its first cell does.
        items(
            columns,
            key = { it.first().key },
        ) { column ->
            Column(
                verticalArrangement = Arrangement.spacedBy(CardGap),
                horizontalAlignment = Alignment.Start,
            ) {
                // A column holds one or two cells, and only the last column can hold a single
                // cell.
                column.forEach { item ->
                    when (item) {
                        is CarouselCell.App -> AppCard(item.app, versionNames[item.app.packageName], onAppTap)
                        // ShowAll is matched as a value by equality rather than by type.
                        CarouselCell.ShowAll -> ShowAllCard(onShowAll)
                    }
                }
            }
        }
    }
}

/**
 * Section card that directs to show, on click, the corresponding Carousel for each list.
 */
@Composable
fun SectionCard(
    icon: ImageVector,
    title: String,
    groupTop: Boolean,
    groupBottom: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Corner radii come from the theme shapes: group for the outer corners of a run of cards and
    // inner for corners that touch a neighbouring card.
    val shapes = LocalDesignShapes.current
    val targetTop = if (groupTop) shapes.group else shapes.inner
    val targetBottom = if (groupBottom) shapes.group else shapes.inner
    // Animating the radii lets a card's corners round or straighten smoothly when the active
    // section moves and its neighbours change.
    val topRadius by animateDpAsState(targetTop, emphasizedSpec(), label = "top")
    val bottomRadius by animateDpAsState(targetBottom, emphasizedSpec(), label = "bottom")
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The down arrow is turned a quarter turn toward the end side, counter-clockwise in
    // left-to-right and clockwise in right-to-left layouts.
    val collapsedArrowRotation = if (isRtl) 90f else -90f
    val shape = RoundedCornerShape(
        topStart = topRadius,
        topEnd = topRadius,
        bottomStart = bottomRadius,
        bottomEnd = bottomRadius,
    )
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // The click target is the Row inside the Surface, so the ripple stays within the card's
        // animated shape; the click label names the action for accessibility services.
        Row(
            modifier = Modifier
                .clickable(onClickLabel = stringResource(R.string.expand), onClick = onClick)
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(16.dp))
            // The title takes the remaining width and is marked as a heading; both icons have no
            // content description, so the title is the only text announced.
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
            )
            Spacer(Modifier.width(12.dp))
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.rotate(collapsedArrowRotation),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Fades out the content towards the start and end edges by the given amounts (0 = no fade, 1 = full fade).
 */
fun Modifier.fadingEdges(leadingEdge: () -> Float, trailingEdge: () -> Float): Modifier =
    graphicsLayer {
        // The DstIn mask only works on an offscreen layer
        compositingStrategy =
            if (leadingEdge() > 0f || trailingEdge() > 0f) CompositingStrategy.Offscreen
            else CompositingStrategy.Auto
    }.drawWithContent {
        // Content is drawn first, then the mask; the DstIn blend keeps each content pixel only to
        // the degree of the mask's alpha at that point.
        drawContent()
        // With no fade on either side the mask is skipped, matching the Auto compositing chosen
        // above when no offscreen layer is needed.
        if (leadingEdge() == 0f && trailingEdge() == 0f) return@drawWithContent
        // The fade takes the same share of width on each side, capped at half so the inner stops
        // never cross. Example: on a 400 px row at density 2, 56 dp is 112 px and the fraction is
        // 0.28, giving stops at 0, 0.28, 0.72 and 1; on a 150 px row it would be about 0.75 and is
        // capped to 0.5, so the two fades meet in the middle.
        val fadeFraction = (FadeWidth.toPx() / size.width).coerceAtMost(0.5f)
        // Mask alpha runs from 1 minus leadingEdge at the left to opaque, stays opaque across the
        // middle, then falls to 1 minus trailingEdge at the right; an edge value of 1 makes that
        // side fully transparent and 0 leaves it untouched.
        drawRect(
            brush = Brush.horizontalGradient(
                0f to Color.Black.copy(alpha = 1f - leadingEdge()),
                fadeFraction to Color.Black,
                1f - fadeFraction to Color.Black,
                1f to Color.Black.copy(alpha = 1f - trailingEdge()),
            ),
            blendMode = BlendMode.DstIn,
        )
    }
