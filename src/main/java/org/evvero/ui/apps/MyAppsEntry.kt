/*
 * Registers the My apps screen as a navigation entry. The screen collects the view model's model
 * and hands the list both the model and the view model, which acts for the list's buttons. On a
 * big screen, the app whose details are open is marked selected. A tap swaps the open details for
 * the tapped app, or pushes new details when none are open.
 */
package org.evvero.ui.apps

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.apps.MyAppsList
import de.dalbevik.myzel.ui.compat.Scaffold
import org.evvero.R
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator

/** My apps, the list pane of the "appdetails" scene: a tap opens the app's details beside it. */
@OptIn(ExperimentalMaterial3Api::class)
fun EntryProviderScope<NavKey>.myAppsEntry(navigator: Navigator, isBigScreen: Boolean) {
    entry<NavigationKey.MyApps>(metadata = ListDetailSceneStrategy.listPane("appdetails")) {
        val vm: MyAppsViewModel = hiltViewModel()
        // This is null until every source flow of the view model has emitted. Until then the
        // scaffold shows only its top bar.
        val model = vm.model.collectAsStateWithLifecycle().value
        val listState = rememberLazyListState()
        Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.nav_my_apps)) }) }) { padding ->
            if (model != null) MyAppsList(
                info = object : MyAppsInfo {
                    override val model: MyAppsModel = model
                    // The view model implements MyAppsActions itself, so the list's buttons call
                    // it directly.
                    override val actions = vm
                },
                selectedPackageName = if (isBigScreen) (navigator.last as? NavigationKey.AppDetails)?.packageName else null,
                lazyListState = listState,
                onAppClick = { packageName ->
                    val details = NavigationKey.AppDetails(packageName)
                    if (navigator.last is NavigationKey.AppDetails) navigator.replaceLast(details) else navigator.navigate(details)
                },
                contentPadding = padding,
            )
        }
    }
}
