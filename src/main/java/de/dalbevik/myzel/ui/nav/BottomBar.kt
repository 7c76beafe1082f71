/*
 * Builds the app's top-level navigation: a floating pill with an overflow menu for compact
 * screens, and a side rail with a column of icon buttons for larger ones. Both use the same action
 * builders for favorites, watch and repos. Both also show a count of problem repositories, read
 * from a repository manager obtained through a Hilt entry point. The pill works with an optional
 * host from LocalPillHost: it reports when it appears and disappears, and it asks the host's
 * scroll behavior to show the bar again. The rail opens a sheet of secondary destinations, and the
 * sheet's open state is kept across recreation.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.outlined.SyncProblem
import androidx.compose.material.icons.outlined.Watch
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationRailDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey

import dagger.hilt.android.EntryPointAccessors

import de.dalbevik.design.components.NavigationPillWithMenu
import de.dalbevik.design.components.OptionsSheet
import de.dalbevik.design.components.PillAction
import de.dalbevik.design.components.PillItem
import de.dalbevik.design.components.SheetAction
import de.dalbevik.myzel.favorites.Favorites
import de.dalbevik.myzel.watch.ui.WatchPage

import org.evvero.R
import org.evvero.ui.MainModel
import org.evvero.ui.navigation.NavDestinations
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.NavigationRail as BottomBarNavigationRail
import org.evvero.ui.navigation.getMoreMenuItems
import org.evvero.ui.navigation.topLevelRoutes

/**
 * Maps topLevelRoutes to pill items and marks the item for the current key as selected. The
 * overflow holds the favorites, watch and repos actions, then Settings, then the items from
 * getMoreMenuItems. Every host interaction is null-safe, so the pill also works without a host.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun BottomBar(
    model: MainModel,
    key: NavKey,
    onClickNavigation: (NavKey) -> Unit,
) {
    val host = LocalPillHost.current

    // Keyed on host, so a new host is told the pill is shown, and the old host is told it is gone
    // when the effect is disposed.
    DisposableEffect(host) {
        host?.onPillShown()
        host?.scrollBehavior?.show()
        onDispose { host?.onPillGone() }
    }
    // Runs again on every key change, so navigating shows the bar again even if scrolling had
    // hidden it.
    LaunchedEffect(key) { host?.scrollBehavior?.show() }

    val context  = LocalContext.current
    val issues   = rememberRepoIssues()

    // Only the MyApps route gets a badge, with model.numUpdates. Every other route passes null,
    // which means no badge.
    val items = topLevelRoutes.map { route ->
        PillItem(
            icon     = route.icon,
            label    = stringResource(route.label),
            badgeCount = if (route == NavigationKey.MyApps) model.numUpdates else null,
        )
    }

    // indexOf gives -1 when the key is not one of topLevelRoutes, for example while a destination
    // from the overflow is open.
    val selected = topLevelRoutes.indexOf(key)

    // Remembered so the lambda stays the same object until host or onClickNavigation changes. The
    // index must be a valid position in topLevelRoutes, because it is used directly as a list
    // index.
    val onSelect = remember(host, onClickNavigation) {
        { index: Int ->
            host?.scrollBehavior?.show()
            onClickNavigation(topLevelRoutes[index])
        }
    }

    val moreActions = listOf(
        // ── Brand Myzel entry — always first, never a system icon ────────────
        favoritesAction(onClickNavigation),
        watchAction(onClickNavigation),
        reposAction(issues, onClickNavigation),
    )

    // Settings is placed ahead of the context-dependent items from getMoreMenuItems.
    val moreItems = listOf(
        NavDestinations.Settings,
    ) + getMoreMenuItems(context)

    // When there is no host, or the host has no scroll behavior, visible falls back to true, so
    // the pill is always drawn.
    NavigationPillWithMenu(
        items       = items,
        selectedIndex = selected,
        onItemSelected = onSelect,
        actions     = moreActions + moreItems.map { dest ->
            PillAction(
                icon    = dest.icon,
                contentDescription = stringResource(dest.label),
                onClick = remember(onClickNavigation, dest) {
                    { onClickNavigation(dest.id) }
                },
            )
        },
        menuIcon    = Icons.Default.Menu,
        menuDescription = stringResource(R.string.more),
        hazeState   = host?.hazeState,
        visible     = host?.scrollBehavior?.isVisible ?: true,
    )
}

/**
 * Nav rail for larger screens. Wraps the upstream NavigationRail and adds a
 * column of toolbar actions at the bottom, including a More button that
 * opens a sheet of secondary destinations.
 */
@Composable
fun NavigationRail(
    numReposWithErrors: Int,
    isBigScreen: Boolean,
    currentKey: NavKey,
    onClickNavigation: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the sheet open across configuration changes such as rotation.
    var showMoreSheet by rememberSaveable { mutableStateOf(false) }
    val repoIssues = rememberRepoIssues()

    Surface(
        modifier = modifier.fillMaxHeight(),
        color = NavigationRailDefaults.ContainerColor,
    ) {
        Column {
            // Takes the remaining height through weight(1f), which pushes the action column to the
            // bottom of the Surface.
            BottomBarNavigationRail(
                numReposWithErrors = numReposWithErrors,
                isBigScreen = isBigScreen,
                currentKey = currentKey,
                onClickNavigation = onClickNavigation,
                modifier = Modifier.weight(1f),
            )
            // ── Myzel brand entries — compact, no labels ──────
            Column(
                modifier = Modifier.padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 16.dp),
            ) {
                // Same first three actions as the pill overflow, followed by Settings and a More
                // button that opens the sheet instead of navigating.
                toolbarActions(
                    issues = repoIssues,
                    onClickNavigation = onClickNavigation,
                    onMore = { showMoreSheet = true },
                ).forEach { action ->
                    IconButton(onClick = action.onClick) {
                        // A null badgeCount is treated as 0, and a badge is drawn only for
                        // positive counts.
                        val badge = action.badgeCount ?: 0
                        BadgedBox(
                            badge = { if (badge > 0) Badge { Text(badge.toString()) } },
                        ) {
                            Icon(action.icon, contentDescription = action.contentDescription)
                        }
                    }
                }
            }
        }
    }

    // Composed outside the Surface, so the sheet is not laid out inside the rail column.
    if (showMoreSheet) {
        MoreSheet(
            onDismiss = { showMoreSheet = false },
            onClickNavigation = onClickNavigation,
        )
    }
}

/**
 * Counts enabled repos that have failed enough times (errorCount >= 5)
 * to be flagged as "problematic". Always 0 in inspection mode.
 */
@Composable
private fun rememberRepoIssues(): Int {
    // Previews and inspection return 0 before any Hilt lookup, because there is no application
    // graph to query there.
    if (LocalInspectionMode.current) return 0
    val context = LocalContext.current
    // The entry point is resolved once and then reused on every recomposition.
    val repoManager = remember {
        EntryPointAccessors.fromApplication(
            context, RepoIssuesEntryPoint::class.java,
        ).repoManager()
    }
    // A null repository list counts as empty, and collectAsState recomposes this caller whenever
    // the state changes.
    val repos = repoManager.repositoriesState.collectAsState().value.orEmpty()
    // Example: enabled repos with errorCount 4, 5 and 7, plus a disabled repo with errorCount 9,
    // give a count of 2.
    return repos.count { it.enabled && it.errorCount >= 5 }
}


/**
 * The onClick lambda is remembered against onClickNavigation, so recomposition does not create a
 * new lambda each time.
 */
@Composable
private fun favoritesAction(onClickNavigation: (NavKey) -> Unit) = PillAction(
    icon = ImageVector.vectorResource(R.drawable.myzel_logo),
    contentDescription = stringResource(R.string.myzel_favorites),
    onClick = remember(onClickNavigation) { { onClickNavigation(Favorites) } },
)

@Composable
private fun watchAction(onClickNavigation: (NavKey) -> Unit) = PillAction(
    icon = Icons.Outlined.Watch,
    contentDescription = stringResource(R.string.myzel_watch),
    onClick = remember(onClickNavigation) { { onClickNavigation(WatchPage) } },
)

/**
 * With issues = 3, the label is the plural string formatted with the plain label and 3, the icon
 * is SyncProblem, and the badge shows 3. With issues = 0, the action uses the plain label and
 * default icon and has no badge.
 */
@Composable
private fun reposAction(
    issues: Int,
    onClickNavigation: (NavKey) -> Unit,
): PillAction {
    val rawLabel = stringResource(NavDestinations.Repos.label)
    val label = if (issues > 0) pluralStringResource(R.plurals.myzel_repos_with_issues, issues, rawLabel, issues) else rawLabel
    val icon = if (issues > 0) Icons.Outlined.SyncProblem else NavDestinations.Repos.icon
    return PillAction(
        icon = icon,
        contentDescription = label,
        badgeCount = if (issues > 0) issues else null,
        onClick = remember(onClickNavigation) { { onClickNavigation(NavigationKey.Repos) } },
    )
}

/**
 * Returns five actions in a fixed order. Only the last one calls onMore instead of
 * onClickNavigation.
 */
@Composable
private fun toolbarActions(
    issues: Int,
    onClickNavigation: (NavKey) -> Unit,
    onMore: () -> Unit,
): List<PillAction> {
    return listOf(
        favoritesAction(onClickNavigation),
        watchAction(onClickNavigation),
        reposAction(issues, onClickNavigation),
        PillAction(
            icon = NavDestinations.Settings.icon,
            contentDescription = stringResource(NavDestinations.Settings.label),
            onClick = remember(onClickNavigation) { { onClickNavigation(NavigationKey.Settings) } },
        ),
        PillAction(
            icon = Icons.Default.MoreHoriz,
            contentDescription = stringResource(R.string.more),
            onClick = onMore,
        ),
    )
}

/**
 * Sheet shown when the user taps "More" on the nav rail.
 * Lists the secondary destinations from getMoreMenuItems; picking one
 * dismisses the sheet and navigates there.
 */
@Composable
private fun MoreSheet(
    onDismiss: () -> Unit,
    onClickNavigation: (NavKey) -> Unit,
) {
    // Each entry calls onDismiss first and then onClickNavigation, so the sheet closes before the
    // new destination is pushed.
    OptionsSheet(onDismiss = onDismiss) {
        getMoreMenuItems(LocalContext.current).forEach { dest ->
            SheetAction(
                icon = dest.icon,
                label = stringResource(dest.label),
                onClick = remember(onDismiss, onClickNavigation, dest) {
                    { onDismiss(); onClickNavigation(dest.id) }
                },
            )
        }
    }
}
