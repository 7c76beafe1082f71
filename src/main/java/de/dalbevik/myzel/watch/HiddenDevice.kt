package de.dalbevik.myzel.watch

import kotlinx.serialization.Serializable

/**
 * A device the user has hidden, identified by its serial number.
 */
@Serializable
data class HiddenDevice(
    val serial: String,
    /** The device's name, so it can be listed by name. */
    val name: String,
)
