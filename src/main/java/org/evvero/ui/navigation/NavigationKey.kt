package org.evvero.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Explore
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable
import org.evvero.R
import org.evvero.ui.lists.AppListType

/**
 * The destinations of the phone app. The top-level ones get a tab of their own and carry its icon
 * and label.
 */
@Serializable
sealed interface NavigationKey : NavKey {

    sealed interface TopLevel : NavigationKey {
        val icon: ImageVector

        @get:StringRes
        val label: Int
    }

    @Serializable
    data object Discover : TopLevel {
        override val icon: ImageVector get() = Icons.Filled.Explore
        override val label: Int get() = R.string.nav_discover
    }

    @Serializable
    data object MyApps : TopLevel {
        override val icon: ImageVector get() = Icons.Filled.Apps
        override val label: Int get() = R.string.nav_my_apps
    }

    @Serializable
    data class AppList(val appListType: AppListType) : NavigationKey

    @Serializable
    data class AppDetails(val packageName: String) : NavigationKey

    @Serializable
    data object Repos : NavigationKey

    @Serializable
    data class RepoDetails(val repoId: Long) : NavigationKey

    @Serializable
    data class AddRepo(val uri: String? = null) : NavigationKey

    @Serializable
    data object Settings : NavigationKey

    @Serializable
    data object History : NavigationKey

    @Serializable
    data object About : NavigationKey

    @Serializable
    data object Search : NavigationKey
}

/** The tabs, in the order the bottom bar and the rail show them; the first is the start. */
val topLevelRoutes: List<NavigationKey.TopLevel> = listOf(NavigationKey.Discover, NavigationKey.MyApps)
