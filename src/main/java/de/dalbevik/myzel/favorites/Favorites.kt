package de.dalbevik.myzel.favorites

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key of the favorites page. */
@Serializable
data object Favorites : NavKey
