package de.dalbevik.myzel.wear;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

import unnamed.AtomicState;
import unnamed.UiState;
import unnamed.WearState;

/** Sets up the shared watch state when the process starts. */
public final class WearApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // The application context is stored first because reloadKeys and the rest of the shared
        // state use it.
        WearState.context = getApplicationContext();
        WearState.reloadKeys();
        Context ctx = WearState.context;
        SharedPreferences prefs = ctx.getSharedPreferences("link", Context.MODE_PRIVATE);
        AtomicState state = WearState.state;
        Object value;
        do {
            value = state.getValue();
        } while (!state.compareAndSet(value, UiState.copy((UiState) value, false, false, null, null, null, null, null,
                prefs.getString("last_phone", null),
                prefs.getLong("last_phone_at", 0L),
                null, 639/*0b1001111111*/)));
        // Abandon every installer session this app still has open
        for (PackageInstaller.SessionInfo s :
                getPackageManager().getPackageInstaller().getMySessions()) {
            getPackageManager().getPackageInstaller().abandonSession(s.getSessionId());
        }
    }
}
