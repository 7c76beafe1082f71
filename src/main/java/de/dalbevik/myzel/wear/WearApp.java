package de.dalbevik.myzel.wear;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

import kotlinx.coroutines.flow.MutableStateFlow;
import keystore.AndroidKeyStoreProvider;
import unnamed.MyzelWearLink;
import unnamed.TransferState;

import java.security.Security;

/** Sets up the shared watch state when the process starts. */
public final class WearApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Robolectric has no Android keystore: its stand-in comes in only where the platform lacks one.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
        // The application context is stored first because refreshLinkKeys and the rest of the shared
        // state use it.
        MyzelWearLink.context = getApplicationContext();
        MyzelWearLink.refreshLinkKeys();
        SharedPreferences prefs = MyzelWearLink.context.getSharedPreferences("link", Context.MODE_PRIVATE);
        MutableStateFlow<TransferState> state = MyzelWearLink.stateFlow;
        TransferState value;
        do {
            value = state.getValue();
        } while (!state.compareAndSet(value, value.copy(value.getRunning(), value.getListening(), value.getProblem(),
                value.getPeerName(), value.getLinkState(), value.getPendingMessage(), value.getKeyId(),
                prefs.getString("last_phone", null),
                prefs.getLong("last_phone_at", 0L),
                value.getLog())));
        // Abandon every installer session this app still has open
        for (PackageInstaller.SessionInfo s :
                getPackageManager().getPackageInstaller().getMySessions()) {
            getPackageManager().getPackageInstaller().abandonSession(s.getSessionId());
        }
    }
}
