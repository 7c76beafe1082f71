package org.evvero.ui.navigation

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation3.runtime.NavKey
import org.evvero.R

/** A destination of the More menu: where it leads, its icon and its label. */
enum class NavDestinations(
    val id: NavKey,
    val icon: ImageVector,
    @param:StringRes val label: Int,
) {
    Repos(NavigationKey.Repos, Icons.Filled.Storage, R.string.app_details_repositories),
    Settings(NavigationKey.Settings, Icons.Filled.Settings, R.string.menu_settings),
    History(NavigationKey.History, Icons.Filled.History, R.string.install_history),
    About(NavigationKey.About, Icons.Filled.Info, R.string.about_title_full),
}

/** The More menu's entries after Settings, which the bar puts first. */
@Suppress("UNUSED_PARAMETER")
fun getMoreMenuItems(context: Context): List<NavDestinations> =
    listOf(NavDestinations.History, NavDestinations.About)
