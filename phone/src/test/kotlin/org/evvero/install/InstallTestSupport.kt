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
    val installer = context.packageManager.packageInstaller
    for (info in installer.allSessions) {
        val shadow = Shadow.extract<Any>(installer.openSession(info.sessionId))
        val receiver = shadow.javaClass.getDeclaredField("statusReceiver").apply { isAccessible = true }.get(shadow)
        if (receiver != null) return info.sessionId to receiver as IntentSender
    }
    return null
}
