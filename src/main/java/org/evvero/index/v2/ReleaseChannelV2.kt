/*
 * Holds a release channel's name and description as string-to-string maps.
 */
package org.evvero.index.v2

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without description, which then becomes an empty map.
 */
@Serializable
data class ReleaseChannelV2(
    val name: Map<String, String>,
    val description: Map<String, String> = emptyMap(),
)
