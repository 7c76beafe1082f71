package org.evvero.database

/** What the user chose for one app's updates. */
data class AppPrefs(
    val packageName: String,
    /** Updates up to this version code are not offered; 0 for none. */
    val ignoreVersionCodeUpdate: Long = 0,
    val ignoreAllUpdates: Boolean = false,
    /** The release channels besides stable whose versions are offered. */
    val releaseChannels: List<String> = emptyList(),
) {
    fun toggleIgnoreAllUpdates() = copy(ignoreAllUpdates = !ignoreAllUpdates)

    fun toggleIgnoreVersionCodeUpdate(versionCode: Long) =
        copy(ignoreVersionCodeUpdate = if (ignoreVersionCodeUpdate == versionCode) 0 else versionCode)
}
