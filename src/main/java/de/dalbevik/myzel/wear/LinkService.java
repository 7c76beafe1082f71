package de.dalbevik.myzel.wear;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import de.dalbevik.myzel.link.android.RfcommKt;
import de.dalbevik.myzel.link.android.RfcommServer;

import unnamed.AtomicState;
import unnamed.Core;
import unnamed.LaunchedTask;
import unnamed.LinkStatus;
import unnamed.MainThread;
import unnamed.ServiceTask;
import unnamed.SuspendTask;
import unnamed.UiState;
import unnamed.WearState;

public final class LinkService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        try {
            // Both jobs are cancelled before the sockets close, so neither loop keeps using a
            // closed socket.
            if (monitorJob != null) monitorJob.cancel(null);
            if (WearState.linkJob != null) WearState.linkJob.cancel(null);
            WearState.linkJob = null;
            RfcommServer server = WearState.server;
            if (server != null) {
                // Closing the server socket unblocks a pending accept; closing the client socket
                // ends an active connection.
                server.close();
            }
            BluetoothSocket socket = WearState.socket;
            if (socket != null) {
                socket.close();
            }
            AtomicState state = WearState.state;
            Object value;
            // The retry loop resets the shared UI state with a compare-and-set, so concurrent
            // updates are not overwritten.
            do {
                value = state.getValue();
            } while (!state.compareAndSet(
                value,
                UiState.copy(
                    (UiState) value,
                    false,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    1012/*0b0001111110100*/
                )
            ));
            super.onDestroy();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created before the notification that uses it; recreating it on later
        // starts is harmless.
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(
            new NotificationChannel(
                "link",
                getString(R.string.channel_link),
                NotificationManager.IMPORTANCE_LOW
            )
        );
        PendingIntent tap = PendingIntent.getActivity(
            this,
            0,
            new Intent(this, MainActivity.class),
            PendingIntent.FLAG_IMMUTABLE
        );
        Notification note = new Notification.Builder(this, "link")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.link_notification_text))
            .setContentIntent(tap).setOngoing(true)
            .build();
        // Foreground start with the connected-device type must happen promptly after the service
        // is started as foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(1, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        // The start time is reset on every start command, even when the link job already runs.
        WearState.linkStartedAt = SystemClock.elapsedRealtime();
        // A running link job is left alone, so repeated start commands never open a second
        // listener.
        if (WearState.linkJob == null || !WearState.linkJob.isActive()) {
            AtomicState state = WearState.state;
            Object value;
            // Without Bluetooth permission only the status is set and no link job is launched.
            if (!RfcommKt.hasPermission(WearState.context)) {
                do {
                    value = state.getValue();
                } while (!state.compareAndSet(
                    value,
                    UiState.copy(
                        (UiState) value,
                        false,
                        false,
                        LinkStatus.NO_PERMISSION,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        1019
                    )
                ));
            } else {
                do {
                    value = state.getValue();
                } while (!state.compareAndSet(
                    value,
                    UiState.copy(
                        (UiState) value,
                        true,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        1018
                    )
                ));
                WearState.linkJob = Core.launch(WearState.scope, null, new SuspendTask(2, null, 1), 3);
            }
        }
        // The monitor job is likewise started only once while it is active.
        if (monitorJob == null || !monitorJob.isActive()) {
            monitorJob = Core.launch(
                Core.scopeOf(MainThread.dispatcher),
                null,
                new ServiceTask(
                    this,
                    null,
                    7
                ),
                3
            );
        }
        // The system does not restart this service after killing it; the activity and the update
        // receiver start it again.
        return START_NOT_STICKY;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final int jobId = 0;

    public LaunchedTask monitorJob;
}
