@file:JvmName("WatchBridgeKt")

package de.dalbevik.myzel.watch

import android.os.Build
import de.dalbevik.myzel.link.AppState
import de.dalbevik.myzel.link.deviceName

/** Converts this app state into a watch package. */
fun AppState.toWatchPackage(): WatchPackage = WatchPackage(
    packageName = packageName,
    installed = installed,
    versionCode = versionCode,
    versionName = versionName,
    signers = signers,
    installer = installer,
)

/** The name of this phone. */
fun phoneName(): String =
    deviceName(
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
    )
