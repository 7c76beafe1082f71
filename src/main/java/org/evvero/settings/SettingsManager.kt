package org.evvero.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import de.dalbevik.myzel.settings.syncWith
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import me.zhanghai.compose.preference.MapPreferences
import me.zhanghai.compose.preference.Preferences

/**
 * The app's settings, kept in the default shared preferences. [prefsFlow] holds them all: the
 * settings screen writes into it, each change is stored, and changes stored elsewhere come back
 * into it.
 */
class SettingsManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    val prefsFlow: MutableStateFlow<Preferences> =
        MutableStateFlow<Preferences>(MapPreferences(prefs.all as Map<String, Any>)).syncWith(prefs)

    init {
        // Unconfined: each new value is stored before the assignment returns.
        prefsFlow.onEach { store(it.asMap()) }.launchIn(CoroutineScope(Dispatchers.Unconfined))
    }

    private fun store(map: Map<String, Any>) {
        if (map == prefs.all) return
        prefs.edit {
            (prefs.all.keys - map.keys).forEach { remove(it) }
            map.forEach { (key, value) ->
                @Suppress("UNCHECKED_CAST")
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is Set<*> -> putStringSet(key, value as Set<String>)
                    else -> putString(key, value.toString())
                }
            }
        }
    }

    /** The proxy from the "proxy" setting (host:port), or null for none. */
    @get:JvmName("proxyConfig")
    val proxyConfig: Proxy?
        get() {
            val proxy = prefs.getString("proxy", "")!!.trim()
            val host = proxy.substringBeforeLast(':')
            val port = proxy.substringAfterLast(':', "").toIntOrNull()
            return if (host.isEmpty() || port == null) null
            else Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port))
        }

    fun getProxyConfig(): Proxy? = proxyConfig

    var showSearchKeyboard: Boolean
        get() = prefs.getBoolean("showSearchKeyboard", false)
        set(value) = prefs.edit { putBoolean("showSearchKeyboard", value) }

    /** Whether installs and removals are kept in the history ("keepInstallHistory"). */
    var useInstallHistory: Boolean
        get() = prefs.getBoolean("keepInstallHistory", false)
        set(value) = prefs.edit { putBoolean("keepInstallHistory", value) }

    /** The sort order that the app lists start with, as the backup keeps it: "name" or "lastUpdated". */
    var appListSortOrder: String
        get() = prefs.getString("appListSortOrder", "lastUpdated")!!
        set(value) = prefs.edit { putString("appListSortOrder", value) }

    /** Whether the app lists start with only the compatible apps. */
    var appListFilterIncompatible: Boolean
        get() = prefs.getBoolean("appListFilterIncompatible", true)
        set(value) = prefs.edit { putBoolean("appListFilterIncompatible", value) }

    /** The ids that the app lists' filter [name] ("categories", "repositories", "antiFeatures") starts with. */
    fun getAppListFilter(name: String): Set<String> = prefs.getStringSet("appListFilter.$name", emptySet())!!

    fun setAppListFilter(name: String, ids: Set<String>) = prefs.edit { putStringSet("appListFilter.$name", ids) }

    /** The ignored app issues: package name to the installed version code it was ignored for. */
    val ignoredAppIssues: Map<String, Long>
        get() = prefs.getStringSet("ignoredAppIssues", emptySet())!!.associate {
            it.substringBeforeLast('|') to it.substringAfterLast('|').toLong()
        }

    fun ignoreAppIssue(packageName: String, versionCode: Long) {
        val others = prefs.getStringSet("ignoredAppIssues", emptySet())!!
            .filterNot { it.substringBeforeLast('|') == packageName }
        prefs.edit { putStringSet("ignoredAppIssues", (others + "$packageName|$versionCode").toSet()) }
    }

    fun onDontWarnOnMeteredNetwork() = prefs.edit { putBoolean("warnWhenMetered", false) }
}
