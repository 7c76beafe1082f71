package org.evvero.database

/** One version of an app in one repository. */
data class AppVersion(
    val repoId: Long,
    val packageName: String,
    val versionCode: Long,
    val versionName: String,
    val added: Long,
    /** Whether it runs on this device. */
    val isCompatible: Boolean,
    /** Empty for a stable release, else e.g. "Beta". */
    val releaseChannels: List<String> = emptyList(),
    val featureNames: List<String> = emptyList(),
    val nativeCode: List<String> = emptyList(),
)

/** A version row of an app that has a version for watches; [isWatch] tells which rows are. */
data class WatchAppVersion(
    val packageName: String,
    val repoId: Long,
    val versionCode: Long,
    val isWatch: Boolean,
)
