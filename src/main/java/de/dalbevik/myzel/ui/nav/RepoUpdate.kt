package de.dalbevik.myzel.ui.nav

/**
 * A running repository update as the repositories tab shows it.
 */
data class RepoUpdate(
    val name: String,
    val number: Int,
    val total: Int,
    val phase: RepoPhase,
    /** `null` while no percentage is known. */
    val percent: Int?,
    val progress: Float,
)
