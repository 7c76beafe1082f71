package org.evvero.download

/**
 * The icon model of an installed app: its icon comes from the device, or from the repository
 * through [iconDownloadRequest] when the device has none.
 */
data class PackageName(val packageName: String, val iconDownloadRequest: DownloadRequest?)
