package org.evvero.history

/** Something that happened to an app; a plain event is its removal. */
open class HistoryEvent(
    val packageName: String,
    val name: String?,
    val time: Long,
    val versionName: String?,
)

/** An install; [oldVersionName] is the version it replaced, null for a first install. */
class InstallEvent(
    packageName: String,
    name: String?,
    time: Long,
    versionName: String?,
    val oldVersionName: String?,
) : HistoryEvent(packageName, name, time, versionName)
