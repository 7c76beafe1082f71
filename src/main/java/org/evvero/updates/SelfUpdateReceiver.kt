package org.evvero.updates

import android.content.Context
import android.content.Intent
import org.evvero.NotificationManager

/** After this app was updated: the install that replaced it has ended, so its notification goes. */
class SelfUpdateReceiver : Hilt_SelfUpdateReceiver() {
    lateinit var notificationManager: NotificationManager

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) notificationManager.cancelInstallNotification()
    }
}
