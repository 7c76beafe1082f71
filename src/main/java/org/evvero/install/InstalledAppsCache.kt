/*
 * Keeps a StateFlow of every installed package, keyed by package name, and rebuilds it whenever a
 * package is added, replaced or removed. The constructor registers the broadcast receiver and
 * starts the first load. Each load reads PackageManager in [scope] and swaps in the whole map at
 * once, so readers never see a partly built map.
 */
package org.evvero.install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The apps installed on the device, with their signing certificates; read again whenever a
 * package is added, replaced or removed.
 */
class InstalledAppsCache(private val context: Context, private val scope: CoroutineScope) {
    private val _installedApps = MutableStateFlow<Map<String, PackageInfo>>(emptyMap())
    val installedApps: StateFlow<Map<String, PackageInfo>> = _installedApps.asStateFlow()

    /**
     * The receiver stays registered for as long as the context lives; nothing here unregisters it.
     */
    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: URI, and a filter without this data scheme would
            // match none of them.
            addDataScheme("package")
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = load()
        }
        // Exported, because these broadcasts come from the system, not from this app.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        // Fills the map at once instead of waiting for the first package change.
        load()
    }

    private fun load() {
        // Each change starts a new load; when loads overlap, the one that finishes last sets the
        // value.
        scope.launch {
            _installedApps.value = context.packageManager
                .getInstalledPackages(PackageManager.GET_SIGNING_CERTIFICATES)
                .associateBy { it.packageName }
        }
    }

    /**
     * Reads the current snapshot; before the first load finishes the map is empty, so this returns
     * false for every package.
     */
    fun isInstalled(packageName: String): Boolean = packageName in _installedApps.value
}
