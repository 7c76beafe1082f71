package org.evvero.install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Makes the receiver that takes the package installer's status intents. */
class InstallBroadcastReceiverFactory {
    fun create(onStatus: (Intent) -> Unit): BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onStatus(intent)
    }
}
