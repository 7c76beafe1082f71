/*
 * Stores each app's update preferences in the appPrefs table, keyed by package name. A read
 * returns the stored row or, when there is none, the defaults of AppPrefs. Updates replace the
 * whole row through db.write, so observers of getAppPrefs see the change.
 */
package org.evvero.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

class AppPrefsDao internal constructor(private val db: FDroidDatabase) {
    /** The app's prefs; the defaults while none are stored. */
    fun getAppPrefs(packageName: String): LiveData<AppPrefs> = db.observe { getAppPrefsNow(packageName) }.asLiveData()

    /**
     * This runs synchronously. It serves as the read inside observe and for callers that need the
     * value at once.
     */
    internal fun getAppPrefsNow(packageName: String): AppPrefs =
        db.query("SELECT * FROM appPrefs WHERE packageName = ?", packageName) {
            AppPrefs(packageName, it.long("ignoreVersionCodeUpdate"), it.bool("ignoreAllUpdates"),
                it.string("releaseChannels").toStringList())
        }.firstOrNull() ?: AppPrefs(packageName)

    fun update(appPrefs: AppPrefs) {
        db.write {
            // With CONFLICT_REPLACE, the first update inserts the row and later ones overwrite it,
            // since packageName is the primary key.
            it.insertWithOnConflict("appPrefs", null, ContentValues().apply {
                put("packageName", appPrefs.packageName)
                put("ignoreVersionCodeUpdate", appPrefs.ignoreVersionCodeUpdate)
                put("ignoreAllUpdates", appPrefs.ignoreAllUpdates)
                put("releaseChannels", appPrefs.releaseChannels.toJson())
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }
}
