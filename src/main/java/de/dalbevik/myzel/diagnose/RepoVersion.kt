/*
 * Immutable value describing one app version as a repository offers it, with its compatibility
 * data.
 */
package de.dalbevik.myzel.diagnose

/**
 * Signers and SDK levels may be null; the other lists can only be empty.
 */
data class RepoVersion(val repoId: Long, val versionName: String, val versionCode: Long, val signers: List<String>?, val releaseChannels: List<String>, val isCompatible: Boolean,
                       val minSdk: Int?, val maxSdk: Int?, val targetSdk: Int?, val nativeCode: List<String>, val features: List<String>)
