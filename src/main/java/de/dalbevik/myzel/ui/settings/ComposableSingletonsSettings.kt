/*
 * Keeps two prebuilt composable lambdas. One renders the install method row at whatever
 * RowPosition it is invoked on. The other renders the settings screen with a fixed sample model
 * and callbacks that do nothing.
 */
package de.dalbevik.myzel.ui.settings

import androidx.compose.runtime.Composable
import de.dalbevik.design.components.RowPosition
import kotlinx.coroutines.flow.MutableStateFlow
import me.zhanghai.compose.preference.MapPreferences
import org.evvero.ui.settings.AppIcon
import org.evvero.ui.settings.SettingsModel

/**
 * Each lambda is created once as a property, so every use shares the same instance.
 */
internal object ComposableSingletonsSettings {

    /**
     * The receiver RowPosition is passed through unchanged as the row's position.
     */
    internal val RowLambda: @Composable RowPosition.() -> Unit = {
        InstallMethodRow(this)
    }

    // Sample model (last update check twelve hours ago) with no-op callbacks.
    internal val SettingsLambda: @Composable () -> Unit = {
        val model = SettingsModel(
            MutableStateFlow<me.zhanghai.compose.preference.Preferences>(MapPreferences()),
            MutableStateFlow(Long.MAX_VALUE),
            MutableStateFlow(System.currentTimeMillis() - 43200000L),
            MutableStateFlow(AppIcon.Default),
        )
        Settings(
            model,
            { },
            { },
            { },
        )
    }
}
