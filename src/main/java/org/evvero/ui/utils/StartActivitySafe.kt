package org.evvero.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/** Starts [intent]; false when no app on the device handles it. */
fun Context.startActivitySafe(intent: Intent): Boolean = try {
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}
