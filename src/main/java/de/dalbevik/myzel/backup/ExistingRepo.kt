package de.dalbevik.myzel.backup

/** A repository already present in the client. */
data class ExistingRepo(val repoId: Long, val address: String, val certificate: String)
