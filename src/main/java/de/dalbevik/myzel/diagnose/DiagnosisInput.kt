/*
 * Bundles everything one diagnosis reads: the installed app, device facts, repositories, available
 * versions, the preferred repository and beta and ignore settings, and the last install error.
 */
package de.dalbevik.myzel.diagnose

data class DiagnosisInput(
    val installed: InstalledAppInfo,
    val device: DeviceInfo,
    val repos: List<RepoInfo>,
    val versions: List<RepoVersion>,
    val preferredRepoId: Long,
    val allowsBeta: Boolean,
    /** Whether every update of the app is ignored. */
    val ignoresAll: Boolean,
    /** The single ignored version code. */
    val ignoredVersionCode: Long,
    /** The last install error, if any. */
    val lastError: InstallError?,
)
