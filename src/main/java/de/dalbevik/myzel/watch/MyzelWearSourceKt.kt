package de.dalbevik.myzel.watch

import org.evvero.index.v2.PackageVersion

/**
 * Neueste Version für die Uhr, die zum SDK passt und mit einem
 * der eigenen Zertifikate signiert ist.
 */
fun <T : PackageVersion> List<T>.newestWear(ownSigners: Set<String>, sdk: Int): T? =
    filter { it.isForWatch() && it.fitsWatch(sdk) }
        .filter { v -> v.signer?.sha256.orEmpty().any { it in ownSigners } }
        .maxByOrNull { it.versionCode }
