/*
 * Immutable record describing a paired watch through strings and version numbers, serializable
 * with kotlinx.serialization.
 */
package de.dalbevik.myzel.watch

import kotlinx.serialization.Serializable

@Serializable
data class PairedWatch(
    val name: String,
    val serial: String,
    val bluetoothAddress: String,
    val keyId: String,
    val wearPackage: String,
    val sdk: Int,
    val wearVersionCode: Long,
)
