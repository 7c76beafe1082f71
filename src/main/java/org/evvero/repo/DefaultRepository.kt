package org.evvero.repo

import kotlinx.serialization.Serializable
import org.evvero.database.InitialRepository

/** A repository that the app ships with, as its JSON assets list them. */
@Serializable
data class DefaultRepository(
    val name: String,
    val address: String,
    val mirrors: List<String> = emptyList(),
    val description: String,
    val certificate: String,
    val enabled: Boolean = true,
) {
    fun toInitialRepository() = InitialRepository(name, address, mirrors, description, certificate, 1, enabled)
}
