package org.evvero.ui.lists

/** An app as a list row shows it. */
data class AppListItem(
    val repoId: Long,
    val packageName: String,
    val name: String,
    val summary: String,
    val lastUpdated: Long,
    val isInstalled: Boolean,
    val isCompatible: Boolean,
    val iconModel: Any?,
    val categories: Set<String>? = null,
    val antiFeatures: Set<String>? = null,
)
