/*
 * Lets the user pick the launcher icon by turning launcher activities on and off through
 * PackageManager. The current icon is read once, at construction, from whichever activity is not
 * disabled. It is then kept in a StateFlow that setAppIcon updates after it has changed the
 * components.
 */
package org.evvero.ui.settings

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.evvero.R

/** A launcher icon of the app and the launcher activity that carries it. */
enum class AppIcon(
    @param:DrawableRes val iconRes: Int,
    @param:StringRes val labelRes: Int,
    val activity: String,
) {
    /**
     * The activity is a class name that ComponentName resolves against this app's package, so each
     * entry needs such an activity.
     */
    Default(R.drawable.ic_launcher_foreground, R.string.app_name, "org.evvero.MainActivity"),
}

val appIcons: List<AppIcon> = AppIcon.entries

/** Switches the launcher icon by enabling the chosen icon's launcher activity alone. */
class AppIconManager(private val context: Context) {

    /**
     * The first entry whose activity is not disabled is chosen. DEFAULT counts as enabled, so when
     * several entries are in the default state, the first one listed wins.
     */
    private val current = MutableStateFlow(
        AppIcon.entries.firstOrNull { isEnabled(it) } ?: AppIcon.Default
    )
    val currentAppIcon: StateFlow<AppIcon> = current.asStateFlow()

    fun setAppIcon(icon: AppIcon) {
        AppIcon.entries.forEach {
            // The chosen activity goes back to its manifest default instead of being forced on.
            // DONT_KILL_APP keeps the app running while the components change.
            val state = if (it == icon) PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, it.activity), state, PackageManager.DONT_KILL_APP,
            )
        }
        current.value = icon
    }

    private fun isEnabled(icon: AppIcon): Boolean =
        context.packageManager.getComponentEnabledSetting(ComponentName(context, icon.activity)) !=
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
}
