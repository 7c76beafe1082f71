package de.dalbevik.myzel.watch

import de.dalbevik.myzel.link.LinkClient

/**
 * Re-read the round-trip time and the states of the given packages,
 * querying the device in chunks of 256 package names.
 */
suspend fun checkPackages(client: LinkClient, info: WatchInfo, packageNames: List<String>): WatchInfo {
    // Integer division truncates, so a ping result of 2_500_000 becomes 2.
    val elapsed = client.ping() / 1_000_000L
    // The last chunk may be shorter than 256, and an empty name list sends no query.
    val packages = packageNames.chunked(256).flatMap { chunk ->
        client.appStates(chunk).map { it.toWatchPackage() }
    }
    return info.copy(elapsed = elapsed, packages = packages)
}
