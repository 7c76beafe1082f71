package de.dalbevik.myzel.ui.discover

import androidx.compose.ui.graphics.vector.ImageVector
import org.evvero.ui.discover.AppDiscoverItem
import org.evvero.ui.lists.AppListType

/** One carousel: its id, list, header icon and cells. */
class CarouselSection(
    val id: String,
    val list: AppListType,
    val icon: ImageVector,
    val apps: List<AppDiscoverItem>,
)
