/*
 * Registers the Discover destination with Navigation 3 as the list pane of a list-detail scene
 * whose detail side shows a placeholder until an app is opened. The entry gets its view model from
 * Hilt and collects the discover model with lifecycle awareness. It then builds navigation
 * callbacks keyed on the navigator and hands them to Discover.
 */
package org.evvero.ui.discover

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator

@OptIn(ExperimentalMaterial3AdaptiveApi::class)
public fun EntryProviderScope<NavKey>.discoverEntry(navigator: Navigator) {
    val metadata = ListDetailSceneStrategy.listPane(
        sceneKey = "appdetails",
        detailPlaceholder = {
            AppDetailsPlaceHolder()
        }
    )
    entry<NavigationKey.Discover>(metadata = metadata) {
        val viewModel: DiscoverViewModel = hiltViewModel()
        val model = viewModel.discoverModel.collectAsStateWithLifecycle().value
        val onListClick: (AppListType) -> Unit = remember(navigator) {
            {
                navigator.navigate(NavigationKey.AppList(appListType = it))
            }
        }
        val onAppClick = remember(navigator) {
            { app: AppDiscoverItem ->
                val newDetails = NavigationKey.AppDetails(app.packageName)
                // When details are already the last entry, tapping another app replaces them, so
                // the detail pane shows one app rather than stacking a back entry for each tap.
                if (navigator.last is NavigationKey.AppDetails) {
                    navigator.replaceLast(newDetails)
                } else {
                    navigator.navigate(newDetails)
                }
            }
        }
        val onCategoryClick: (NavKey) -> Unit = remember(navigator) { { navigator.navigate(it) } }
        Discover(model, onListClick, onAppClick, onCategoryClick)
    }
}
