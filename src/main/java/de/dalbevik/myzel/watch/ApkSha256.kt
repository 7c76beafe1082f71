package de.dalbevik.myzel.watch

import de.dalbevik.myzel.link.sha256Of
import java.io.File

/** SHA-256 of an APK on disk. */
fun apkSha256(apk: File): String = apk.inputStream().use { sha256Of(it) }
