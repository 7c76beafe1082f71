/*
 * Pairs a package installed on the watch with an optional update version and a signer flag.
 */
package de.dalbevik.myzel.watch

import org.evvero.database.AppVersion

data class WatchAppItem(
    val packageName: String,
    val name: String,
    val iconModel: Any?,
    val installed: WatchPackage,
    val update: AppVersion?,
    val otherSigner: Boolean,
)
