/*
 * Adds this app's navigation3 entries to the same scope, after the upstream ones. Each entry gets
 * its view model, collects its model with lifecycle awareness, and turns screen callbacks into
 * `Navigator` calls. Favorites and Recent apps both open `AppDetails` for a package. Both mark a
 * row by reading the `AppDetails` key that is currently on top of the back stack.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.layout.calculatePaneScaffoldDirective
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.runtime.getValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import dagger.hilt.android.EntryPointAccessors

import de.dalbevik.myzel.favorites.Favorites
import de.dalbevik.myzel.favorites.FavoritesScreen
import de.dalbevik.myzel.favorites.FavoritesViewModel
import de.dalbevik.myzel.recent.RecentApps
import de.dalbevik.myzel.recent.RecentAppsEntryPoint
import de.dalbevik.myzel.recent.RecentAppsScreen
import de.dalbevik.myzel.recent.RecentAppsViewModel
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint
import de.dalbevik.myzel.ui.apps.PanelItems
import de.dalbevik.myzel.watch.ui.WatchPage
import de.dalbevik.myzel.watch.ui.WatchScreen
import de.dalbevik.myzel.watch.ui.WatchViewModel

import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator
import org.evvero.ui.navigation.extraNavigationEntries as upstreamExtraNavigationEntries

/**
 * Registers the upstream extra navigation entries and then the Favorites and Watch screens.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
fun EntryProviderScope<NavKey>.extraNavigationEntries(
    navigator: Navigator,
) {
    // The upstream entries are registered first, and the entries below are added after them.
    upstreamExtraNavigationEntries(navigator)
    // Favorites is the list pane of the app details list-detail scene. Selecting an app opens
    // the upstream `AppDetails` entry, replacing one that is already shown.
    entry(
        Favorites,
        metadata = ListDetailSceneStrategy.listPane("appdetails"),
    ) {
        // The adaptive pane directive decides whether list and details appear side by side. For
        // example, 2 horizontal partitions sets `useDetails` to true and 1 sets it to false.
        val windowAdaptive = currentWindowAdaptiveInfo()
        val directive = calculatePaneScaffoldDirective(windowAdaptive)
        val useDetails = directive.maxHorizontalPartitions > 1
        val vm: FavoritesViewModel = hiltViewModel()
        val state by vm.model.collectAsStateWithLifecycle()
        // A row is highlighted only in two-pane layouts, where the details are visible next to the
        // list. The value is also null when the top key is not `AppDetails`.
        val selectedPackageName = if (useDetails) {
            (navigator.last as? NavigationKey.AppDetails)?.packageName
        } else null
        FavoritesScreen(
            model = state,
            selectedPackageName = selectedPackageName,
            goBack = { navigator.goBack() },
            onAppClick = { packageName ->
                val detailsKey = NavigationKey.AppDetails(packageName)
                if (navigator.last is NavigationKey.AppDetails) {
                    // The top details key is swapped instead of pushed, so apps opened one after
                    // another don't pile up on the back stack.
                    navigator.replaceLast(detailsKey)
                } else {
                    // From the plain list, a new `AppDetails` is pushed on top of Favorites.
                    navigator.navigate(detailsKey)
                }
            },
        )
    }
    // Recent apps, opened from the recently-updated "show all" on Discover.
    entry<RecentApps> { key ->
        val context = LocalContext.current
        // The `viewModel` initializer runs only when no instance exists yet for this entry. Its
        // dependencies come from two Hilt entry points on the application rather than from
        // `hiltViewModel`.
        val vm = viewModel {
            val app = EntryPointAccessors.fromApplication(context, AppPanelEntryPoint::class.java)
            val source = EntryPointAccessors.fromApplication(context, RecentAppsEntryPoint::class.java).recentAppsSource()
            // `repoManager` and `installedAppsCache` are passed to both the view model and its
            // `PanelItems`.
            RecentAppsViewModel(app.repoManager(), app.installedAppsCache(), app.updatesManager(), source,
                PanelItems(app.repoManager(), app.settingsManager(), app.installedAppsCache()))
        }
        val model by vm.model.collectAsStateWithLifecycle()
        // Unlike Favorites, the selection here comes from the top `AppDetails` key whatever the
        // pane count. The `repoId` is passed on from the navigation key.
        RecentAppsScreen(model, key.repoId, (navigator.last as? NavigationKey.AppDetails)?.packageName,
            { navigator.goBack() }) { navigator.navigate(NavigationKey.AppDetails(it)) }
    }
    // `WatchScreen` receives the view model itself, not a collected model.
    entry(WatchPage) {
        val vm: WatchViewModel = hiltViewModel()
        WatchScreen(
            model = vm,
            onBack = { navigator.goBack() },
        )
    }
}
