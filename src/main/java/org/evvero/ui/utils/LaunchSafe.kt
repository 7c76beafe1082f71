package org.evvero.ui.utils

import android.content.ActivityNotFoundException
import androidx.activity.result.ActivityResultLauncher

/** Launches [input]; false when no app on the device handles it. */
fun <I> ActivityResultLauncher<I>.launchSafe(input: I): Boolean = try {
    launch(input)
    true
} catch (e: ActivityNotFoundException) {
    false
}
