/*
 * Serializable pair of SnapshotApp lists, where a list missing from the data decodes as empty.
 */
package de.dalbevik.myzel.ui.discover

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotLists(
    val newApps: List<SnapshotApp> = emptyList(),
    val recentlyUpdatedApps: List<SnapshotApp> = emptyList(),
)
