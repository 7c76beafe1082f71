package de.dalbevik.myzel.recent

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Back-stack entry for the recent apps screen. */
@Serializable
public data class RecentApps(
    val repoId: Long? = null,
) : NavKey
