/*
 * Moves user settings between the app's preference map and a serializable backup form.
 * fromPreferences reads a map into a BackupSettings with every field filled in, using defaults
 * where needed. checked() clears string values that fall outside the accepted choices.
 * toPreferences writes back only the fields that are still non-null, under the same keys. So
 * running checked() before toPreferences restores only valid strings and leaves unset keys alone.
 */
package de.dalbevik.myzel.backup

import de.dalbevik.myzel.ui.settings.isProxyValid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.evvero.settings.SettingsConstants
import org.evvero.settings.SettingsConstants.AutoUpdateValues
import org.evvero.settings.SettingsConstants.MirrorChooserValues

/**
 * Every field is nullable and defaults to null, so a backup that lacks a key still deserializes,
 * and null means "not set". showIncompatible is stored under the key incompatibleVersions in both
 * the JSON and the preference map.
 */
@Serializable
data class BackupSettings(
    val repoAutoUpdates: String? = null,
    val appAutoUpdates: String? = null,
    val mirrorChooser: String? = null,
    val proxy: String? = null,
    val useDnsCache: Boolean? = null,
    val preventScreenshots: Boolean? = null,
    val warnWhenMetered: Boolean? = null,
    val showSearchKeyboard: Boolean? = null,
    @SerialName("incompatibleVersions")
    val showIncompatible: Boolean? = null,
    val appListSortOrder: String? = null,
    val myAppsSortOrder: String? = null,
    val keepInstallHistory: Boolean? = null,
) {
    /**
     * Returns a copy with all field values that are not valid already removed.
     */
    fun checked(): BackupSettings = copy(
        repoAutoUpdates = repoAutoUpdates?.takeIf { AUTO_UPDATE_VALUES.contains(it) },
        appAutoUpdates = appAutoUpdates?.takeIf { autoUpdate ->
            AUTO_UPDATE_VALUES.contains(autoUpdate) &&
                autoUpdate != "OnlyWhenOpenApp"
        },
        mirrorChooser = mirrorChooser?.takeIf { mc -> MirrorChooserValues.entries.any { it.name == mc } },
        proxy = proxy?.trim()?.let { once ->
            once.takeIf { it.isEmpty() || isProxyValid(it) }
        },
        appListSortOrder = appListSortOrder?.takeIf { SORT_ORDERS.contains(it) },
        myAppsSortOrder = myAppsSortOrder?.takeIf { SORT_ORDERS.contains(it) },
    )

    /**
     * Null fields are dropped rather than written, so existing preferences survive for them. For
     * example, with only proxy = "" and useDnsCache = false set, the result is {proxy="",
     * useDnsCache=false}. The value type is Any because Strings and Booleans are mixed.
     */
    fun toPreferences(): Map<String, Any> = listOf(
        "repoAutoUpdates" to repoAutoUpdates,
        "appAutoUpdates" to appAutoUpdates,
        "mirrorChooser" to mirrorChooser,
        "proxy" to proxy,
        "useDnsCache" to useDnsCache,
        "preventScreenshots" to preventScreenshots,
        "warnWhenMetered" to warnWhenMetered,
        "showSearchKeyboard" to showSearchKeyboard,
        "incompatibleVersions" to showIncompatible,
        "appListSortOrder" to appListSortOrder,
        "myAppsSortOrder" to myAppsSortOrder,
        "keepInstallHistory" to keepInstallHistory,
    ).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

    companion object {
        // Accepted auto-update strings are the enum constant names, matched case-sensitively by
        // checked(), which also rejects OnlyWhenOpenApp for appAutoUpdates.
        val AUTO_UPDATE_VALUES: Set<String> = AutoUpdateValues.entries.map { it.name }.toSet()
        // The defaults that fromPreferences uses for both sort-order keys are members of this set,
        // so they pass checked().
        val SORT_ORDERS: Set<String> = setOf("lastUpdated", "name")

        // Returns the stored value only when it is a String. A missing key, a stored null or a
        // value of another type yields the default instead; for example, an Int stored under proxy
        // gives "".
        private fun Map<String, *>.fromPreferencesString(key: String, default: String): String {
            val value = if (key in this) get(key) else default
            if (value is String) return value
            return default
        }

        // Same fallback rule for Booleans, so a stored string "true" yields the default, not true.
        private fun Map<String, *>.fromPreferencesBoolean(key: String, default: Boolean): Boolean {
            val value = if (key in this) get(key) else default
            if (value is Boolean) return value
            return default
        }

        // No field of the result is ever null, because each reader falls back to a default. Values
        // are not validated here: an unknown mirrorChooser string passes through unchanged until
        // checked() removes it.
        fun fromPreferences(map: Map<String, *>) = map.run {
            BackupSettings(
                repoAutoUpdates = fromPreferencesString(
                    "repoAutoUpdates",
                    SettingsConstants.PREF_DEFAULT_REPO_AUTO_UPDATES,
                ),
                appAutoUpdates = fromPreferencesString(
                    "appAutoUpdates",
                    SettingsConstants.PREF_DEFAULT_APP_AUTO_UPDATES,
                ),
                mirrorChooser = fromPreferencesString(
                    "mirrorChooser",
                    SettingsConstants.PREF_DEFAULT_MIRROR_CHOOSER,
                ),
                proxy = fromPreferencesString(
                    "proxy",
                    "",
                ),
                useDnsCache = fromPreferencesBoolean(
                    "useDnsCache",
                    false,
                ),
                preventScreenshots = fromPreferencesBoolean(
                    "preventScreenshots",
                    false,
                ),
                warnWhenMetered = fromPreferencesBoolean(
                    "warnWhenMetered",
                    true,
                ),
                showSearchKeyboard = fromPreferencesBoolean(
                    "showSearchKeyboard",
                    false,
                ),
                showIncompatible = fromPreferencesBoolean(
                    "incompatibleVersions",
                    true,
                ),
                appListSortOrder = fromPreferencesString(
                    "appListSortOrder",
                    "lastUpdated",
                ),
                myAppsSortOrder = fromPreferencesString(
                    "myAppsSortOrder",
                    "name",
                ),
                keepInstallHistory = fromPreferencesBoolean(
                    "keepInstallHistory",
                    false,
                ),
            )
        }
    }
}
