package de.dalbevik.myzel.recent

import org.evvero.ui.apps.MyAppItem
import org.evvero.ui.lists.AppListItem

/** One app row on the "Neueste" screen. */
data class RecentItem(
    val app: AppListItem,
    val isNew: Boolean, // first seen in a repo recently
    val installed: MyAppItem?,
)
