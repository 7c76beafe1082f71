/*
 * Keeps the last install error for each key in a private SharedPreferences file as JSON, so a
 * failure outlives later state updates. Callers take the single instance from the companion get,
 * pass every batch of install states to record and read an entry back with get(key). save decodes
 * the stored entry first, so only a changed error is written again.
 */
package de.dalbevik.myzel.diagnose

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.evvero.install.InstallState

/**
 * Persisted install errors, one per key. A transient Error would otherwise be replaced (lost) by the next state update;
 * this keeps it so it can be shown when asking for support.
 * Written on each state update; cleared once the same key later reports Installed. One error per app is enough.
 * File-backed SharedPreferences (tiny); it stores only the version name and the install-error message.
 */
class InstallErrorLog private constructor(context: Context) {

    /**
     * Each entry is keyed like the state map and holds a JSON-encoded StoredError.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("myzel_install_errors", Context.MODE_PRIVATE)
    
    fun record(  // Record each Error; on Installed, drop any stale error so a now-working app shows no leftover. Other states don't touch the log.
        states: Map<String, InstallState>
    ) {
        states.forEach { (key, state) ->
            when {
                state is InstallState.Error -> { save(key, state) }
                state is InstallState.Installed -> {
                    // The contains check skips an edit when no error is stored for this key.
                    if (prefs.contains(key)) {
                        prefs.edit { remove(key) }
                    }
                }
                else -> Unit
            }
        }
    }

    fun get(key: String): InstallError? = prefs.getString(key, null)
        ?.let { raw ->
            try {
                // decodeFromString reports bad JSON with a SerializationException, which is an
                // IllegalArgumentException, so a malformed entry reads as no error instead of
                // throwing.
                val stored = Json.decodeFromString<StoredError>(raw)
                // save stores a null msg as "", and takeIf turns it back into null, so a stored
                // error's message compares equal to the incoming msg in save.
                InstallError(stored.time, stored.versionName, stored.message.takeIf { it.isNotEmpty() })
            } catch (_: IllegalArgumentException) {
                null
            }
        }

    fun save(key: String, error: InstallState.Error) { // Rewrite only when the error actually changed, so an unchanged error keeps its first time.
        val old = get(key)
        // Example: a stored null message reads back as null; an incoming error with a null msg and
        // the same version name then returns here.
        if (old != null && old.versionName == error.versionName && old.message == error.msg) return
        val stored = StoredError(System.currentTimeMillis(), error.versionName, error.msg.orEmpty())
        prefs.edit { putString(key, Json.encodeToString(stored)) }
    }

    companion object {
        /**
         * Volatile with the second check under the lock gives one instance; applicationContext
         * keeps it from holding an Activity.
         */
        @Volatile private var instance: InstallErrorLog? = null

        fun get(context: Context): InstallErrorLog = instance ?: synchronized(this) {
            instance ?: InstallErrorLog(context.applicationContext).also { instance = it }
        }
    }
}
