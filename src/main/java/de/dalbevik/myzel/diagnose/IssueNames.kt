package de.dalbevik.myzel.diagnose

/** Resolved repo / installer-store names for mapping an [AppIssue] to a user-facing reason. */
internal data class IssueNames(
    val repo: String?,
    val store: String?,
)
