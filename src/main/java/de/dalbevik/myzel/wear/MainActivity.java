/*
 * Shows the compose content and keeps MyzelWearLink.resumed current, which InstallReceiver reads
 * to choose between starting the confirmation dialog directly and posting a notification. Each
 * resume starts the link service when permissions are present and shows any confirmation parked
 * while the activity was not in front.
 */
package de.dalbevik.myzel.wear;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;

import de.dalbevik.myzel.link.android.RfcommKt;

import unnamed.AndroidSupport;
import unnamed.AppContent;
import unnamed.Installs;
import unnamed.MyzelWearLink;
import unnamed.PendingMessage;

public final class MainActivity extends ComponentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentActivityKt.setContent(this, null, AppContent.main);
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, so confirmations arriving from now on are parked and
        // notified instead.
        MyzelWearLink.resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MyzelWearLink.resumed = true;
        if (RfcommKt.hasLinkPermissions(this)) {
            AndroidSupport.startLinkService(this);
        }
        // Confirmations parked while paused are shown once here.
        PendingMessage confirmation = MyzelWearLink.takePendingMessage(null);
        if (confirmation != null) Installs.showConfirmation(this, confirmation);
    }
}
