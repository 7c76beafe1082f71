package de.dalbevik.myzel.link

/**
 * Message carrying kind, name, version code, size and sha256 as values.
 */
data class Offer(
    val kind: OfferKind,
    val name: String,
    val versionCode: Long,
    val size: Long,
    val sha256: String,
) : Message
