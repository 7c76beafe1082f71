package de.dalbevik.myzel.link

/**
 * Message reporting an ok flag, sha256, millis and a text message.
 */
data class Result(
    val ok: Boolean,
    val sha256: String,
    val millis: Long,
    val message: String,
) : Message
