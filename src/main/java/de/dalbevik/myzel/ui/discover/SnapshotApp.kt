/*
 * Serializable app entry with name, lastUpdated and repoId, whose icon is optional and defaults to
 * null.
 */
package de.dalbevik.myzel.ui.discover

import kotlinx.serialization.Serializable
import org.evvero.index.v2.FileV2

@Serializable
data class SnapshotApp(
    val packageName: String,
    val name: String,
    val lastUpdated: Long,
    val repoId: Long,
    val icon: FileV2? = null,
)
