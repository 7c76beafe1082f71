package de.dalbevik.myzel.watch

/**
 * What the wear app reported about itself: its name, the SDK it runs on, its version code, the
 * time of the ping, and the apps it carries.
 */
data class WatchInfo(
    val name: String,
    val sdk: Int,
    val wearVersionCode: Long,
    val pingMillis: Long,
    val apps: List<WatchApp> = emptyList(),
)
