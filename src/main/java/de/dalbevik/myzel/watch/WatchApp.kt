package de.dalbevik.myzel.watch

/**
 * Holds the watch version rows of an app from the database.
 */
data class WatchApp(
    val packageName: String,
    val repoId: Long,
    val watchOnly: Boolean,
    val watchVersions: List<org.evvero.database.WatchAppVersion>,
    val own: Boolean,
)
