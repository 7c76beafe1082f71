/*
 * Base receiver that fills SelfUpdateReceiver's injected fields from the component reached through
 * the given Context. Injection happens when the first broadcast arrives in onReceive.
 */
package org.evvero.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SelfUpdateReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  public void inject(Context context) {
    // The volatile flag lets later calls skip the lock once injection is done. The second check
    // inside the lock stops two concurrent calls from both injecting.
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((SelfUpdateReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectSelfUpdateReceiver(UnsafeCasts.<SelfUpdateReceiver>unsafeCast(this));
          // Set only after injection returns, so a failed injection leaves the flag false and a
          // later call tries again.
          injected = true;
        }
      }
    }
  }
}
