package de.dalbevik.myzel.watch

import kotlinx.serialization.Serializable

/**
 * Host and port under which a watch can be reached.
 */
@Serializable
data class Endpoint(val host: String, val port: Int)
