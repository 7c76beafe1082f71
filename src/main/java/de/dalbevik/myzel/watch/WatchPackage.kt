package de.dalbevik.myzel.watch

import kotlinx.serialization.Serializable

/**
 * Package entry reported by the watch.
 */
@Serializable
data class WatchPackage(
    val packageName: String,
    val installed: Boolean,
    val versionCode: Long = 0,
    val versionName: String = "",
    val signers: List<String> = emptyList(),
    val installer: String = "",
)
