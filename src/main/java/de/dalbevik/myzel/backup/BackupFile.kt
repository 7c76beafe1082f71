package de.dalbevik.myzel.backup

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class BackupFile(
    val format: String = "de.dalbevik.myzel.backup",
    val version: Int = 1,
    val created: Long = 0L,
    val appVersion: String = "",
    val repositories: List<BackupRepository>? = null,
    val favorites: List<String>? = null,
    val settings: BackupSettings? = null,
    val appearance: JsonObject? = null,
) {
    /**
     * Lists non-null sections in fixed order, so a file with only favorites and appearance yields
     * FAVORITES, APPEARANCE.
     */
    val sections: List<BackupSection> get() = listOfNotNull(
        BackupSection.REPOSITORIES.takeIf { repositories != null },
        BackupSection.FAVORITES.takeIf { favorites != null },
        BackupSection.SETTINGS.takeIf { settings != null },
        BackupSection.APPEARANCE.takeIf { appearance != null },
    )
}
