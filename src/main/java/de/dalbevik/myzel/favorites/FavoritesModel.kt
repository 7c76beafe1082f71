/*
 * Carries a list of app list items together with an unavailable count.
 */
package de.dalbevik.myzel.favorites

import org.evvero.ui.lists.AppListItem

data class FavoritesModel(val apps: List<AppListItem>, val unavailable: Int)
