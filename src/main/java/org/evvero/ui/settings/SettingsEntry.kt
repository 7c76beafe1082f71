/*
 * Registers the settings screen in the navigation entries. Its entry gets a Hilt view model and
 * hands the screen the model, the icon and log callbacks, and a back action that goes through the
 * navigator.
 */
package org.evvero.ui.settings

import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.settings.Settings
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator

fun EntryProviderScope<NavKey>.settingsEntry(navigator: Navigator) {
    entry<NavigationKey.Settings> {
        val vm: SettingsViewModel = hiltViewModel()
        Settings(
            model = vm.model,
            onIconSelected = vm::onAppIconSelected,
            onExportLog = vm::onExportLog,
            onBack = { navigator.goBack() },
        )
    }
}
