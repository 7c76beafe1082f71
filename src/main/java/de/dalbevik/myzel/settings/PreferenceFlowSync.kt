/*
 * Mirrors a SharedPreferences into a MutableStateFlow of Preferences: each change notification
 * replaces the flow's value with a snapshot of all entries unless it already equals them.
 */
package de.dalbevik.myzel.settings

import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow

import me.zhanghai.compose.preference.MapPreferences
import me.zhanghai.compose.preference.Preferences

// Strong references to the listeners, as SharedPreferences only keeps weak ones.
private val listeners = ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>()

internal fun MutableStateFlow<Preferences>.syncWith(
    preferences: SharedPreferences,
): MutableStateFlow<Preferences> {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, _ ->
        val next = sp.all
        @Suppress("UNCHECKED_CAST")
        if (value.asMap() != next) value = MapPreferences(next as Map<String, Any>)
    }
    // Nothing here removes a listener, so each call keeps one alive for the process.
    synchronized(listeners) { listeners.add(listener) }
    preferences.registerOnSharedPreferenceChangeListener(listener)
    return this
}
