/*
 * Pairs a repository's numeric id with its display name.
 */
package de.dalbevik.myzel.diagnose

data class RepoInfo(val repoId: Long, val name: String)
