package org.evvero

import android.content.Context
import android.os.Build
import org.evvero.index.v2.PackageManifest

/** Whether an app version runs on this device: its Android version and its hardware features. */
class CompatibilityChecker(context: Context) {
    private val packageManager = context.packageManager

    fun isCompatible(manifest: PackageManifest): Boolean =
        (manifest.minSdkVersion ?: 1) <= Build.VERSION.SDK_INT &&
            manifest.featureNames.orEmpty().all(packageManager::hasSystemFeature)
}
