package org.evvero.install

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit

/** Deletes the downloaded APKs that are older than a day. */
class CacheCleaner(private val context: Context) {
    fun clean() {
        val before = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
        apkCacheDir(context).listFiles()?.filter { it.lastModified() < before }?.forEach(File::delete)
    }
}

/** Where the APKs to install are downloaded. */
internal fun apkCacheDir(context: Context): File = File(context.cacheDir, "apks").apply { mkdirs() }
