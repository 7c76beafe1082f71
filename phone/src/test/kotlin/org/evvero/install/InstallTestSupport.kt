package org.evvero.install

import android.content.Context
import android.content.IntentSender
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

/** Polls [block], idling the main looper, until it gives a value (30 s at most). */
fun <T : Any> eventually(block: () -> T?): T {
    repeat(3000) {
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        Thread.sleep(10)
    }
    error("timed out")
}

/** The id and status receiver of the package installer's committed session, if one is committed. */
fun committedSession(context: Context): Pair<Int, IntentSender>? {
    val installer = shadowOf(context.packageManager.packageInstaller)
    // Read from the shadow's own sessions: opening a session anew would replace the app's.
    val sessions = installer.javaClass.getDeclaredField("sessions").apply { isAccessible = true }.get(installer) as Map<*, *>
    for ((id, session) in sessions.toList()) {
        val shadow = Shadow.extract<Any>(session)
        val receiver = shadow.javaClass.getDeclaredField("statusReceiver").apply { isAccessible = true }.get(shadow)
        if (receiver != null) return id as Int to receiver as IntentSender
    }
    return null
}
