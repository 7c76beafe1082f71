/*
 * Serializable watch state: pairing, endpoints and packages keyed by string, hidden devices and
 * settings.
 */
package de.dalbevik.myzel.watch

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills in any missing field.
 */
@Serializable
data class StoredWatch(
    val watch: PairedWatch? = null,
    val adb: Map<String, Endpoint> = emptyMap(),
    val apps: Map<String, WatchPackage> = emptyMap(),
    val appsCheckedAt: Long = 0,
    val askAfterInstall: Boolean = true,
    val hidden: List<HiddenDevice> = emptyList(),
)
