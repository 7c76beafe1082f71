package org.evvero.utils

import android.content.Context
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The SHA-256 of [bytes], lower-case hex. */
fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

@JvmName("sha256Of")
fun ByteArray.sha256(): String = sha256(this)

/** A file name for an exported log: the app's package and the time, e.g. "org.example-20240131-1200". */
fun getLogName(context: Context): String =
    context.packageName + "-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date())
