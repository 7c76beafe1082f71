package de.dalbevik.myzel.watch

/**
 * Holds AppVersion lists from the F-Droid database.
 */
data class WatchApp(
    val packageName: String,
    val repoId: Long,
    val watchOnly: Boolean,
    val watchVersions: List<org.evvero.database.AppVersion>,
    val own: Boolean,
)
