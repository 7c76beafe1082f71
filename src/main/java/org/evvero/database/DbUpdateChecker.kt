package org.evvero.database

/** Picks the version of an app to install from the versions in the database. */
class DbUpdateChecker(private val db: FDroidDatabase) {
    /**
     * The newest version that runs on this device and is stable or in one of [releaseChannels].
     * With [onlyFromPreferredRepo], only versions of [preferredRepoId] count, or, when that is null,
     * of the heaviest enabled repository that has the app.
     */
    fun getSuggestedVersion(
        packageName: String,
        preferredRepoId: Long? = null,
        releaseChannels: List<String>? = null,
        onlyFromPreferredRepo: Boolean = false,
    ): AppVersion? {
        val versions = db.versionDao.getVersionsByWeight(packageName)
        val repoId = preferredRepoId ?: versions.firstOrNull()?.repoId
        return versions
            .filter { !onlyFromPreferredRepo || it.repoId == repoId }
            .filter { it.isCompatible }
            .filter { v -> v.releaseChannels.isEmpty() || v.releaseChannels.any { it in releaseChannels.orEmpty() } }
            .maxByOrNull { it.versionCode }
    }
}
