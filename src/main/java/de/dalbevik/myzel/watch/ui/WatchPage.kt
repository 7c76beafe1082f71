package de.dalbevik.myzel.watch.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key of the watch page. */
@Serializable
data object WatchPage : NavKey
