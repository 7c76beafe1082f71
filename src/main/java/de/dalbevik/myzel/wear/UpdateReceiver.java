/*
 * On ACTION_MY_PACKAGE_REPLACED it shows a status line and, if link permissions are granted,
 * starts the link service again; every other action is ignored.
 */
package de.dalbevik.myzel.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dalbevik.myzel.link.android.RfcommKt;

import java.util.Objects;

import unnamed.AndroidSupport;
import unnamed.MyzelWearLink;

/**
 * Restarts the link service after the app was updated.
 */
public final class UpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Objects.equals also handles an intent with a null action, which simply does not match.
        if (Objects.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            MyzelWearLink.showStatus(R.string.package_replaced);
            if (RfcommKt.hasLinkPermissions(context)) AndroidSupport.startLinkService(context);
        }
    }
}
