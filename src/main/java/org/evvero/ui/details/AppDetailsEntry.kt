/*
 * Registers the navigation entry for an app's details as the detail pane of the "appdetails"
 * scene. Each key gets a view model that the factory builds from the key's package name. The view
 * model's state is collected only while the lifecycle is at least started.
 */
package org.evvero.ui.details

import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.details.AppDetails
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator

/** An app's details, the detail pane of the "appdetails" scene beside Discover or My apps. */
fun EntryProviderScope<NavKey>.appDetailsEntry(navigator: Navigator, isBigScreen: Boolean) {
    entry<NavigationKey.AppDetails>(
        metadata = ListDetailSceneStrategy.detailPane(sceneKey = "appdetails"),
    ) { key ->
        val vm = hiltViewModel<AppDetailsViewModel, AppDetailsViewModel.Factory> { factory ->
            factory.create(key.packageName)
        }
        // Null until the view model's first emission.
        val item = vm.appDetails.collectAsStateWithLifecycle().value
        AppDetails(
            item = item,
            onAction = navigator::navigate,
            onClick = if (isBigScreen) null else {{ navigator.goBack() }},
        )
    }
}
