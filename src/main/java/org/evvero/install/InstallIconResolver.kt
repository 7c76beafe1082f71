package org.evvero.install

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap

/** The icon of an installed app as a bitmap, for its notification. */
class InstallIconResolver(private val context: Context) {
    fun getIcon(packageName: String): Bitmap? = try {
        context.packageManager.getApplicationIcon(packageName).toBitmap()
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }
}
