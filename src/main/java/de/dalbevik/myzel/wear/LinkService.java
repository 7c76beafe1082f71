/*
 * Foreground service that keeps the Bluetooth link running. Each start command posts the ongoing
 * "link" notification and, if no link job is active, either records NO_PERMISSION or marks the
 * state running and launches awaitBluetoothAndServe in the shared service scope. A monitor
 * coroutine on the main thread joins that link job and stops the service when the join ends
 * normally. onDestroy cancels both jobs, closes the RFCOMM server and the active socket, and marks
 * the state as neither running nor listening, with no peer name.
 */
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

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.ListenProblem;
import unnamed.MyzelWearLink;
import unnamed.TransferState;

public final class LinkService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        // Not bindable; it runs only through start commands.
        return null;
    }

    @Override
    public final void onDestroy() {
        try {
            // The monitor is cancelled first, so its completion carries a cause and does not call
            // stopSelf while the service is already being destroyed.
            if (monitorJob != null) monitorJob.cancel(null);
            if (MyzelWearLink.linkJob != null) MyzelWearLink.linkJob.cancel(null);
            // Cleared so that the next onStartCommand launches a fresh link job.
            MyzelWearLink.linkJob = null;
            RfcommServer server = MyzelWearLink.rfcommServer;
            if (server != null) {
                server.close();
            }
            BluetoothSocket socket = MyzelWearLink.activeSocket;
            if (socket != null) {
                socket.close();
            }
            // Only running, listening and the peer name change; the problem, link state, key id
            // and the rest are kept.
            MutableStateFlow<TransferState> state = MyzelWearLink.stateFlow;
            TransferState value;
            do {
                value = state.getValue();
            } while (!state.compareAndSet(
                value,
                value.copy(
                    false,
                    false,
                    value.getProblem(),
                    null,
                    value.getLinkState(),
                    value.getPendingMessage(),
                    value.getKeyId(),
                    value.getLastPhone(),
                    value.getLastPhoneAt(),
                    value.getLog()
                )
            ));
            super.onDestroy();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(
            new NotificationChannel(
                "link",
                getString(R.string.channel_link),
                NotificationManager.IMPORTANCE_LOW
            )
        );
        // Tapping the notification opens MainActivity.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(1, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        // Refreshed on every start command, measured in elapsed time since boot.
        MyzelWearLink.lastActivityMillis = SystemClock.elapsedRealtime();
        // Repeated start commands while a link job is active launch no second job.
        if (MyzelWearLink.linkJob == null || !MyzelWearLink.linkJob.isActive()) {
            MutableStateFlow<TransferState> state = MyzelWearLink.stateFlow;
            TransferState value;
            // Without link permissions only the problem is set and no job is launched; if an old,
            // finished link job is still stored, the monitor below joins it at once and the
            // service stops itself.
            if (!RfcommKt.hasLinkPermissions(MyzelWearLink.context)) {
                do {
                    value = state.getValue();
                } while (!state.compareAndSet(
                    value,
                    value.copy(
                        value.getRunning(),
                        value.getListening(),
                        ListenProblem.NO_PERMISSION,
                        value.getPeerName(),
                        value.getLinkState(),
                        value.getPendingMessage(),
                        value.getKeyId(),
                        value.getLastPhone(),
                        value.getLastPhoneAt(),
                        value.getLog()
                    )
                ));
            } else {
                // Marks the link running and clears any earlier problem before the job is
                // launched.
                do {
                    value = state.getValue();
                } while (!state.compareAndSet(
                    value,
                    value.copy(
                        true,
                        value.getListening(),
                        null,
                        value.getPeerName(),
                        value.getLinkState(),
                        value.getPendingMessage(),
                        value.getKeyId(),
                        value.getLastPhone(),
                        value.getLastPhoneAt(),
                        value.getLog()
                    )
                ));
                MyzelWearLink.linkJob = BuildersKt.launch(MyzelWearLink.serviceScope, EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, cont) -> MyzelWearLink.awaitBluetoothAndServe(cont));
            }
        }
        if (monitorJob == null || !monitorJob.isActive()) {
            // The monitor stops the service once the link job has ended for good (no Bluetooth).
            Job link = MyzelWearLink.linkJob;
            if (link != null) {
                // join returns normally whenever the link job ends, even when it was cancelled, so
                // only a cancellation of the monitor itself (as in onDestroy) leaves a cause and
                // keeps the service alive.
                monitorJob = BuildersKt.launch(
                    CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()),
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    (scope, cont) -> link.join(cont)
                );
                monitorJob.invokeOnCompletion(cause -> {
                    if (cause == null) stopSelf();
                    return Unit.INSTANCE;
                });
            }
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final int jobId = 0;

    /**
     * Per instance, unlike the link job, which is kept in the shared MyzelWearLink state.
     */
    public Job monitorJob;
}
