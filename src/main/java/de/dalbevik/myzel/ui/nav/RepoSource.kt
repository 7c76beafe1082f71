package de.dalbevik.myzel.ui.nav

/** One repository of the [RepoState] snapshot. */
data class RepoSource(
    val repoId: Long,
    val name: String,
    val hasIssue: Boolean,
    val needsLogin: Boolean,
)
