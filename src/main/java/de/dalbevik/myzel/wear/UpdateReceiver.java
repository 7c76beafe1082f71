package de.dalbevik.myzel.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dalbevik.myzel.link.android.RfcommKt;

import unnamed.AndroidSupport;
import unnamed.Core;
import unnamed.WearState;

/**
 * Restarts the link service after the app was updated.
 */
public final class UpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored.
        if (Core.areEqual(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            WearState.postStatus(R.string.package_replaced);
            // Without Bluetooth permission the service is not restarted.
            if (RfcommKt.hasPermission(context)) AndroidSupport.startLinkService(context);
        }
    }
}
