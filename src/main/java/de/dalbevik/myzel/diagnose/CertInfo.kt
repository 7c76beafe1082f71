package de.dalbevik.myzel.diagnose

/** A certificate's SHA-256 fingerprint and, if known, its subject. */
data class CertInfo(
    val sha256: String,
    val subject: String?,
)
