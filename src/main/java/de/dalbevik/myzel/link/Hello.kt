package de.dalbevik.myzel.link

/**
 * Begrüßung zu Beginn einer Verbindung. Ältere Protokollversionen senden die
 * Felder ab [keyId] nicht; sie bleiben dann leer bzw. 0.
 */
data class Hello(
    val protocol: Int,
    val device: String,
    val nonce: String,
    val keyId: String = "",
    val proof: String = "",
    val sdk: Int = 0,
    val appVersionCode: Long = 0,
    val appSha256: String = "",
) : Message
