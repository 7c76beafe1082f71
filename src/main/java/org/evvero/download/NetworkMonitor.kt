package org.evvero.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.evvero.settings.SettingsManager

/** Whether the device is online, and whether its network costs by the byte. */
data class NetworkState(
    @get:JvmName("getIsOnline") val isOnline: Boolean,
    val isMetered: Boolean,
) {
    fun isOnline(): Boolean = isOnline

    /** Downloads on a metered network ask first. */
    val showWarningDialog: Boolean get() = isOnline && isMetered
}

/**
 * Follows the default network. A metered network counts as unmetered once the user chose not to
 * be warned ("warnWhenMetered").
 */
class NetworkMonitor(context: Context, settingsManager: SettingsManager, scope: CoroutineScope) {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    private val device = MutableStateFlow(current())

    val networkState: StateFlow<NetworkState> =
        combine(device, settingsManager.prefsFlow) { state, prefs ->
            state.copy(isMetered = state.isMetered && prefs.get<Boolean>("warnWhenMetered") != false)
        }.stateIn(scope, SharingStarted.Eagerly, device.value)

    init {
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = refresh()
            override fun onLost(network: Network) = refresh()
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = refresh()
        })
    }

    private fun refresh() {
        device.value = current()
    }

    @Suppress("DEPRECATION")
    private fun current() = NetworkState(
        isOnline = connectivity.activeNetworkInfo?.isConnected == true,
        isMetered = connectivity.isActiveNetworkMetered,
    )
}
