/*
 * Keeps the install history in memory and in a JSON-lines file in the app's files directory. The
 * file is read once, at construction, into a StateFlow. append and clearAll change the file and
 * the flow together under the object's lock, so the two never disagree between calls.
 */
package org.evvero.history

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.evvero.settings.SettingsManager
import org.json.JSONObject

/**
 * The install history, while the user keeps it ([SettingsManager.useInstallHistory]): one JSON
 * line per event in a file of the app.
 */
class HistoryManager(context: Context, private val settingsManager: SettingsManager) {
    private val file = File(context.filesDir, "install_history.jsonl")

    /**
     * read() runs during construction. A line that is not JSON, or that lacks packageName or time,
     * throws a JSONException there.
     */
    private val _events = MutableStateFlow(read())

    /** The events, newest first. */
    val events: StateFlow<List<HistoryEvent>> = _events.asStateFlow()

    @Synchronized
    fun append(event: HistoryEvent) {
        // With the history turned off, an event is dropped: it is neither written nor shown.
        if (!settingsManager.useInstallHistory) return
        // org.json's put leaves out a key whose value is null, so a null name or version is simply
        // absent from the line.
        val json = JSONObject()
            .put("packageName", event.packageName).put("name", event.name)
            .put("time", event.time).put("versionName", event.versionName)
        // Only installs carry the install flag, and read() uses it to tell the two kinds apart.
        if (event is InstallEvent) json.put("install", true).put("oldVersionName", event.oldVersionName)
        file.appendText("$json\n")
        // The new event goes in front, which matches the newest-first order that read() gives.
        _events.value = listOf(event) + _events.value
    }

    @Synchronized
    fun clearAll() {
        // The file is deleted whether or not history is turned on.
        file.delete()
        _events.value = emptyList()
    }

    /**
     * Blank lines are skipped. The file is written oldest first, so reversing it gives newest
     * first.
     */
    private fun read(): List<HistoryEvent> = if (!file.exists()) emptyList() else file.readLines()
        .filter { it.isNotBlank() }
        .map { line ->
            val json = JSONObject(line)
            val packageName = json.getString("packageName")
            // optString would turn a missing key into an empty string, so has() keeps a missing
            // name as null.
            val name = json.optString("name").takeIf { json.has("name") }
            val time = json.getLong("time")
            val versionName = json.optString("versionName").takeIf { json.has("versionName") }
            // A line without the install flag is read back as a plain removal event.
            if (json.optBoolean("install")) {
                val old = json.optString("oldVersionName").takeIf { json.has("oldVersionName") }
                InstallEvent(packageName, name, time, versionName, old)
            } else {
                HistoryEvent(packageName, name, time, versionName)
            }
        }
        .reversed()
}
