/*
 * Registers the entry for NavigationKey.AppList as the list pane of a list-detail scene. Its view
 * model comes from the factory, which is given the key's list type. A tap opens the app's details,
 * replacing the details already open instead of stacking another entry.
 */
package org.evvero.ui.lists

import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator
import org.evvero.ui.utils.BigLoadingIndicator

/** The app lists, the list pane of the "appdetails" scene: a tap opens the app's details beside it. */
fun EntryProviderScope<NavKey>.appListEntry(navigator: Navigator) {
    entry<NavigationKey.AppList>(metadata = ListDetailSceneStrategy.listPane("appdetails")) { key ->
        val vm = hiltViewModel<AppListViewModel, AppListViewModel.Factory> { factory ->
            factory.create(key.appListType)
        }
        val model = vm.model.collectAsStateWithLifecycle().value
        // While the view model has no model yet, only the loading indicator shows and AppList is
        // not composed.
        if (model == null) {
            BigLoadingIndicator()
            return@entry
        }
        // The selected row follows the last back-stack key, so the row of the open details stays
        // marked.
        AppList(
            title = key.appListType.title,
            info = object : AppListInfo {
                // The adapter passes the non-null model and the view model itself as the actions,
                // and a new adapter is made on each composition.
                override val model: AppListModel = model
                override val actions = vm
            },
            selectedPackageName = (navigator.last as? NavigationKey.AppDetails)?.packageName,
            onAppClick = { packageName ->
                val details = NavigationKey.AppDetails(packageName)
                if (navigator.last is NavigationKey.AppDetails) navigator.replaceLast(details) else navigator.navigate(details)
            },
            onBack = { navigator.goBack() },
        )
    }
}
