/*
 * Creates two notification channels when constructed, then builds or removes the app's
 * notifications: an ongoing one for installs and one for available updates. Both open the app's
 * launch activity when tapped, if there is one.
 */
package org.evvero

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.evvero.ui.apps.AppUpdateItem

/** The app's notifications: updates that are available and installs that are under way. */
class NotificationManager(private val context: Context) {
    private val nm = NotificationManagerCompat.from(context)

    init {
        // Channels must exist before anything is posted on Android 8 and later. Creating one that
        // already exists only updates its name.
        nm.createNotificationChannelsCompat(listOf(
            NotificationChannelCompat.Builder(CHANNEL_UPDATES, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.updates)).build(),
            NotificationChannelCompat.Builder(CHANNEL_INSTALLS, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.notification_title_summary_installing)).build(),
        ))
    }

    /**
     * Returns null when the package has no launch intent, and the notification then opens nothing.
     * Request code 0 makes every call share one PendingIntent.
     */
    private fun openApp(): PendingIntent? = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
        PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
    }

    /** The notification that the install service shows while it runs. */
    fun getInstallNotification(): Notification = NotificationCompat.Builder(context, CHANNEL_INSTALLS)
        .setSmallIcon(R.drawable.ic_download)
        .setContentTitle(context.getString(R.string.notification_title_summary_installing))
        .setContentIntent(openApp())
        .setOngoing(true)
        .setProgress(0, 0, true)
        .build()

    /**
     * Cancels whatever is posted under the installing id.
     */
    fun cancelInstallNotification() = nm.cancel(NOTIFICATION_ID_INSTALLING)

    /** Tells how many updates there are and for which apps; none removes the notification. */
    fun showAppUpdatesAvailableNotification(updates: List<AppUpdateItem>) {
        // The empty case is handled before the permission check, so an outdated notification is
        // removed even without permission.
        if (updates.isEmpty()) {
            nm.cancel(NOTIFICATION_ID_APP_UPDATES)
            return
        }
        // Without POST_NOTIFICATIONS, nothing is posted and nothing is reported.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        // With three updates, the title uses the plural form for 3, and the text lists the three
        // names separated by commas.
        val notification = NotificationCompat.Builder(context, CHANNEL_UPDATES)
            .setSmallIcon(R.drawable.ic_download)
            .setContentTitle(context.resources.getQuantityString(R.plurals.myzel_display_updated, updates.size, updates.size))
            .setContentText(updates.joinToString { it.name })
            .setContentIntent(openApp())
            .setAutoCancel(true)
            .build()
        // Posting under a fixed id replaces the earlier updates notification instead of adding a
        // new one.
        nm.notify(NOTIFICATION_ID_APP_UPDATES, notification)
    }

    companion object {
        /**
         * The two ids differ, so each kind of notification replaces or cancels only its own.
         */
        const val NOTIFICATION_ID_INSTALLING = 1
        const val NOTIFICATION_ID_APP_UPDATES = 2
        private const val CHANNEL_UPDATES = "updates"
        private const val CHANNEL_INSTALLS = "installs"
    }
}
