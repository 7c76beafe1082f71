package de.dalbevik.myzel.ui.nav

/**
 * The repositories tab's snapshot: the counts of repositories with issues and of active
 * ones, the time of the last update, the running [update] if any, and the [sources].
 */
data class RepoState(
    val issues: Int,
    val active: Int,
    val lastUpdated: Long?,
    val update: RepoUpdate? = null,
    val sources: List<RepoSource> = emptyList(),
    val names: Map<Long, String> = emptyMap(),
)
