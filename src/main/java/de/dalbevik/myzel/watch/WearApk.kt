package de.dalbevik.myzel.watch

import java.io.File

/** A Wear app APK on disk. */
class WearApk(
    val file: File,
    val packageName: String,
    val versionCode: Long,
    val sha256: String,
    val bundled: Boolean,
)
