package org.evvero.install

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import org.evvero.NotificationManager

/** Keeps the app running in the foreground while installs are under way, with their notification. */
class AppInstallService : Hilt_AppInstallService() {
    lateinit var notificationManager: NotificationManager

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        ServiceCompat.startForeground(
            this, NotificationManager.NOTIFICATION_ID_INSTALLING, notificationManager.getInstallNotification(), type,
        )
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun start(context: Context) {
            try {
                ContextCompat.startForegroundService(context, Intent(context, AppInstallService::class.java))
            } catch (_: IllegalStateException) {
                // From the background (an update worker) Android 12 and up start no foreground
                // service; the install goes on without it.
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AppInstallService::class.java))
        }
    }
}
