/*
 * Serializable error record; its version name uses the key "version", and the message may be
 * omitted.
 */
package de.dalbevik.myzel.diagnose

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoredError(
    val time: Long,
    @SerialName("version") val versionName: String,
    val message: String = ""
)
