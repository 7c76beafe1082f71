package de.dalbevik.myzel.ui.nav

import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.layout.calculatePaneScaffoldDirective
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.runtime.getValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey

import de.dalbevik.myzel.favorites.Favorites
import de.dalbevik.myzel.favorites.FavoritesScreen
import de.dalbevik.myzel.favorites.FavoritesViewModel
import de.dalbevik.myzel.watch.ui.WatchPage
import de.dalbevik.myzel.watch.ui.WatchScreen
import de.dalbevik.myzel.watch.ui.WatchViewModel

import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator
import org.evvero.ui.navigation.extraNavigationEntries as upstreamExtraNavigationEntries

/**
 * Registers the upstream extra navigation entries and then the Favorites and Watch screens.
 */
fun EntryProviderScope<NavKey>.extraNavigationEntries(
    navigator: Navigator,
) {
    // Upstream entries are registered first, then Favorites and Watch are added to the same scope.
    upstreamExtraNavigationEntries(navigator)
    // Favorites is the list pane of the app details list-detail scene. Selecting an app opens
    // the upstream `AppDetails` entry, replacing one that is already shown.
    entry(
        Favorites,
        metadata = ListDetailSceneStrategy.listPane("appdetails"),
    ) {
        val windowAdaptive = currentWindowAdaptiveInfo()
        val directive = calculatePaneScaffoldDirective(windowAdaptive)
        // More than one horizontal partition means list and details show side by side.
        val useDetails = directive.maxHorizontalPartitions > 1
        val vm: FavoritesViewModel = hiltViewModel()
        val state by vm.model.collectAsStateWithLifecycle()
        // With a single pane the details cover the list, so no row is highlighted.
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
                    // Swapping the last details entry keeps the back stack from growing with each
                    // selection, so going back still reaches Favorites.
                    navigator.replaceLast(detailsKey)
                } else {
                    navigator.navigate(detailsKey)
                }
            },
        )
    }
    // No scene metadata, so Watch is shown on its own rather than as a pane.
    entry(WatchPage) {
        val vm: WatchViewModel = hiltViewModel()
        WatchScreen(
            model = vm,
            onBack = { navigator.goBack() },
        )
    }
}
