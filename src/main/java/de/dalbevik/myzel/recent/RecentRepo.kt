package de.dalbevik.myzel.recent

/** A repo that contributes to the "Neueste" list. */
data class RecentRepo(
    val repoId: Long,
    val name: String,
)
