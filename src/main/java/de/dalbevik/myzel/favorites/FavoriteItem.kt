package de.dalbevik.myzel.favorites

import org.evvero.ui.apps.MyAppItem
import org.evvero.ui.lists.AppListItem

/** Pairs an [AppListItem] with its installed [MyAppItem], if there is one. */
public data class FavoriteItem(
    val app: AppListItem,
    val installed: MyAppItem?,
)
