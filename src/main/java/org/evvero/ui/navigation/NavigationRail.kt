package org.evvero.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation3.runtime.NavKey

/**
 * The tabs of the rail on big screens; labels show only when there is room for them. The
 * repositories and their error badge come from the rail that wraps this one.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun NavigationRail(
    numReposWithErrors: Int,
    isBigScreen: Boolean,
    currentKey: NavKey,
    onClickNavigation: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    NavigationRail(modifier = modifier) {
        topLevelRoutes.forEach { route ->
            NavigationRailItem(
                selected = route == currentKey,
                onClick = { onClickNavigation(route) },
                icon = { Icon(route.icon, contentDescription = null) },
                label = { Text(stringResource(route.label)) },
                alwaysShowLabel = isBigScreen,
            )
        }
    }
}
