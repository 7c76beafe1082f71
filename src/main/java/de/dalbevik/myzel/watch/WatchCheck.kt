package de.dalbevik.myzel.watch

/** What a check of the watch found: the watch itself and the states of the asked packages. */
data class WatchCheck(val info: WatchInfo, val packages: List<WatchPackage>)
