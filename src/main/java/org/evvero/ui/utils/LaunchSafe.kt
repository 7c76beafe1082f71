package org.evvero.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/** Launches [input]; false when no app on the device handles it. */
fun <I> ActivityResultLauncher<I>.launchSafe(input: I): Boolean = try {
    launch(input)
    true
} catch (e: ActivityNotFoundException) {
    false
}

/** Starts [intent]; false when it is null or no app on the device handles it. */
fun Context.startActivitySafe(intent: Intent?): Boolean = try {
    if (intent != null) startActivity(intent)
    intent != null
} catch (e: ActivityNotFoundException) {
    false
}
