/*
 * Lays out the discover screen from a loaded model as one vertical column: up to three app
 * carousels, each animated in or out depending on whether its list has content, followed by the
 * category list. Carousel header clicks report an AppListType carrying a localized title. App
 * clicks pass the tapped item through, and category clicks forward a NavKey unchanged to the
 * caller.
 */
package org.evvero.ui.discover

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import org.evvero.R
import org.evvero.ui.categories.CategoryList
import org.evvero.ui.lists.AppListType

@Composable
public fun DiscoverContent(
    model: LoadedDiscoverModel,
    onListClick: (AppListType) -> Unit,
    onAppClick: (AppDiscoverItem) -> Unit,
    onKeyClick: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Hidden while the list is empty, so no bare carousel header shows; the change is animated
        // when data arrives.
        AnimatedVisibility(visible = model.newApps.isNotEmpty()) {
            val listType = AppListType.New(stringResource(R.string.app_list_new))
            // The header callback is remembered on onListClick and listType, so the same lambda is
            // reused until either changes.
            AppCarousel(
                title = listType.title,
                appList = model.newApps,
                onClick = remember(onListClick, listType) { { onListClick(listType) } },
                onAppClick = onAppClick,
            )
        }
        AnimatedVisibility(visible = model.recentlyUpdatedApps.isNotEmpty()) {
            val listType = AppListType.RecentlyUpdated(stringResource(R.string.app_list_recently_updated))
            AppCarousel(
                title = listType.title,
                appList = model.recentlyUpdatedApps,
                onClick = remember(onListClick, listType) { { onListClick(listType) } },
                onAppClick = onAppClick,
            )
        }
        // Copied to a local so the null check below can smart-cast; unlike the other two lists
        // this one may be null.
        val mostDownloadedApps = model.mostDownloadedApps
        AnimatedVisibility(visible = !mostDownloadedApps.isNullOrEmpty()) {
            val listType = AppListType.MostDownloaded(stringResource(R.string.app_list_most_downloaded))
            // visible only controls showing and hiding; the content lambda still needs its own
            // null check to smart-cast, and it keeps composing during the exit animation.
            if (mostDownloadedApps != null) {
                AppCarousel(
                    title = listType.title,
                    appList = mostDownloadedApps,
                    onClick = remember(onListClick, listType) { { onListClick(listType) } },
                    onAppClick = onAppClick,
                )
            }
        }
        // Categories are shown even when every carousel is hidden.
        CategoryList(
            categories = model.categories,
            onCategoryClick = onKeyClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
