package de.dalbevik.myzel.link

/**
 * Zustand eines Pakets: ist es da, welche Version, von wem signiert, von wem
 * installiert. [signers] dürfen mehrere sein.
 */
data class AppState(
    val packageName: String,
    val installed: Boolean,
    val versionCode: Long,
    val versionName: String,
    val signers: List<String>,
    val installer: String,
)
