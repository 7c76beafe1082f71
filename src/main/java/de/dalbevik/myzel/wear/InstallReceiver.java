/*
 * Handles one PackageInstaller status broadcast for one session, using the session id to look up
 * the request recorded in Installs.requests. A user-action status brings up the system
 * confirmation dialog: it is started directly while MainActivity is resumed, and otherwise it is
 * parked in the shared state and offered through a high-importance notification. Success and every
 * other status drop the request, the parked message and that notification. Each path shows a
 * status line and, when the request is known, sends an Install result (CONFIRM, SUCCESS or
 * FAILURE) back over the request's connection.
 */
package de.dalbevik.myzel.wear;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import de.dalbevik.myzel.link.Install;
import de.dalbevik.myzel.link.InstallStatus;

import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.InstallRequest;
import unnamed.Installs;
import unnamed.MyzelWearLink;
import unnamed.PendingMessage;
import unnamed.TransferState;

/**
 * Receives the status of an install or removal from
 * `PackageInstaller`.
 */
public final class InstallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, so the lookup below most likely finds no request and the app
        // is shown as "#-1".
        int session = intent.getIntExtra("de.dalbevik.myzel.wear.REQUEST", -1);
        // A broadcast without a status is treated as STATUS_FAILURE, so it takes the default
        // branch.
        int status = intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE
        );
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        if (message == null) {
            message = "";
        }
        InstallRequest pending = Installs.requests.get(session);
        String app;
        // Unknown session or missing name falls back to "#" plus the id, e.g. session 42 becomes
        // "#42".
        if (pending == null || (app = pending.appName) == null) {
            app = "#" + session;
        }
        // Unknown sessions count as installs, so the install wording is used for them.
        boolean removal = pending != null && pending.removal;
        MyzelWearLink.setConnectionState(null);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                {
                    if (pending != null) {
                        // Remembered so that the later STATUS_SUCCESS reports "confirmed" instead
                        // of "without confirmation".
                        pending.confirmed = true;
                    }
                    Intent dialog;
                    // From API 34 the typed getter is used; older versions read the untyped extra
                    // and keep it only if it really is an Intent, so anything else counts as no
                    // dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        dialog = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                    } else {
                        Parcelable extra = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        dialog = extra instanceof Intent ? (Intent) extra : null;
                    }
                    // The chosen path ("no dialog", "dialog" or "notification") is reported to the
                    // phone as the CONFIRM detail.
                    String how;
                    if (dialog == null) {
                        how = "no dialog";
                    } else if (MyzelWearLink.resumed) {
                        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dialog);
                        how = "dialog";
                    } else {
                        // The dialog is parked as the pending message so MainActivity.onResume can
                        // take and show it later; the compareAndSet loop rereads and retries if
                        // another thread changed the state in between, replacing only the pending
                        // message.
                        PendingMessage confirmation = new PendingMessage(
                                session,
                                app,
                                removal,
                                dialog
                        );
                        MutableStateFlow<TransferState> state = MyzelWearLink.stateFlow;
                        TransferState value;
                        do {
                            value = state.getValue();
                        } while (!state.compareAndSet(value, value.copy(value.getRunning(), value.getListening(),
                                value.getProblem(), value.getPeerName(), value.getLinkState(), confirmation,
                                value.getKeyId(), value.getLastPhone(), value.getLastPhoneAt(), value.getLog())));
                        NotificationManager nm = context.getSystemService(NotificationManager.class);
                        nm.createNotificationChannel(
                            new NotificationChannel(
                                "install",
                                context.getString(R.string.channel_install),
                                NotificationManager.IMPORTANCE_HIGH
                            )
                        );
                        // The session id as request code keeps one PendingIntent per session, and
                        // FLAG_UPDATE_CURRENT refreshes it for a repeated status; the copied
                        // intent leaves the parked dialog without the added flag.
                        PendingIntent tap = PendingIntent.getActivity(
                            context,
                            session,
                            new Intent(dialog).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );
                        // The id 1000 + session (session 7 gives 1007) is the same one cancelled
                        // on success or failure.
                        nm.notify(
                            1000 + session,
                            new Notification.Builder(context, "install")
                                .setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle(
                                    context.getString(
                                        removal ? R.string.confirm_removal_title : R.string.confirm_install_title
                                    )
                                )
                                .setContentText(
                                    context.getString(
                                        removal ? R.string.confirm_removal_text : R.string.confirm_install_text,
                                        app
                                    )
                                )
                                .setContentIntent(tap)
                                .setAutoCancel(true)
                                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                                .build()
                        );
                        how = "notification";
                    }
                    MyzelWearLink.showStatus(
                        R.string.status_confirm,
                        app
                    );
                    if (pending != null) {
                        // Only a known request carries the connection to answer on.
                        MyzelWearLink.sendInstallResult(
                            pending.connection,
                            new Install(
                                InstallStatus.CONFIRM,
                                how
                            )
                        );
                    }
                    break;
                }
            case PackageInstaller.STATUS_SUCCESS:
                {
                    // Finishing the session clears its request, its parked message and its
                    // confirmation notification, so a later resume shows nothing stale.
                    Installs.requests.remove(session);
                    MyzelWearLink.takePendingMessage(session);
                    NotificationManager nm = context.getSystemService(NotificationManager.class);
                    nm.cancel(1000 + session);
                    MyzelWearLink.showStatus(
                        removal ? R.string.status_removed_text : R.string.status_installed_text,
                        app
                    );
                    String how = (pending != null && pending.confirmed) ? "confirmed" : "without confirmation";
                    if (pending != null) {
                        MyzelWearLink.sendInstallResult(pending.connection, new Install(InstallStatus.SUCCESS, how));
                    }
                    break;
                }
            // Covers every status other than pending and success, including the STATUS_FAILURE
            // default used when the status extra is missing.
            default:
                {
                    Installs.requests.remove(session);
                    MyzelWearLink.takePendingMessage(session);
                    NotificationManager nm = context.getSystemService(NotificationManager.class);
                    nm.cancel(1000 + session);
                    Log.w(
                        "MyzelWear",
                        (removal ? "Entfernen" : "Installation") + " von "
                            + app + ": " + status + " "
                            + message
                    );
                    MyzelWearLink.showStatus(
                        removal ? R.string.status_removal_failed_text : R.string.status_install_failed_text,
                        app
                    );
                    // The failure detail is the raw status and message, e.g. status 1 with message
                    // "x" gives "1: x"; an absent message gives "1: ".
                    if (pending != null) {
                        MyzelWearLink.sendInstallResult(
                            pending.connection,
                            new Install(
                                InstallStatus.FAILURE,
                                status + ": "
                                    + message
                            )
                        );
                    }
                    break;
                }
        }
    }
}
