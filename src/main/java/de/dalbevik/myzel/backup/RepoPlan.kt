/*
 * Pairs the repository steps to carry out with backup entries that were skipped.
 */
package de.dalbevik.myzel.backup

data class RepoPlan(val steps: List<RepoStep>, val skipped: List<BackupRepository>)
