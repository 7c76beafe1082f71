/*
 * Holds the SQLite helper and a change counter shared by every DAO. query maps each cursor row
 * through a callback and closes the cursor. write runs a block on the writable database and then
 * bumps the counter. observe turns the counter into a flow that runs a read on the IO dispatcher
 * for each counter value. Helpers at the end convert lists and maps to and from JSON text, pick a
 * localized text and read cursor columns by name.
 */
package org.evvero.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.os.LocaleListCompat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's database: repositories, their apps and versions, and the per-app preferences, in
 * SQLite. The tables are made on first open, and [onCreate] then fills in the preset data.
 * Every write bumps a change counter, so the flows and live data of the DAOs query again.
 */
class FDroidDatabase(
    context: Context,
    private val onCreate: (SQLiteDatabase) -> Unit = {},
) {
    // The schema is at version 1. On first open, onCreate creates the tables and then runs the
    // preset callback on the same database.
    private val helper = object : SQLiteOpenHelper(context, "fdroid_db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            SCHEMA.forEach(db::execSQL)
            this@FDroidDatabase.onCreate(db)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    // A StateFlow gives its current value to each new collector, so an observed read runs at once.
    // Rapid writes may be merged into one run, which still reads the latest data.
    private val changes = MutableStateFlow(0)

    private val appDao = AppDao(this)
    private val appPrefsDao = AppPrefsDao(this)
    private val repositoryDao = RepositoryDao(this)

    // Read both as a property and as a getter call.
    @get:JvmName("versionDao")
    val versionDao = VersionDao(this)

    fun getAppDao(): AppDao = appDao
    fun getVersionDao(): VersionDao = versionDao
    fun getAppPrefsDao(): AppPrefsDao = appPrefsDao
    fun getRepositoryDao(): RepositoryDao = repositoryDao

    // Arguments are bound as strings through toString, so a Boolean would bind as the text true or
    // false, not 1 or 0.
    internal fun <T> query(sql: String, vararg args: Any?, row: (Cursor) -> T): List<T> =
        helper.readableDatabase.rawQuery(sql, args.map { it?.toString() }.toTypedArray()).use {
            buildList { while (it.moveToNext()) add(row(it)) }
        }

    // The counter moves only after the block returns, so a block that throws triggers no new
    // reads.
    internal fun <T> write(block: (SQLiteDatabase) -> T): T =
        block(helper.writableDatabase).also { changes.update { it + 1 } }

    /** [read] now and again after each write. */
    internal fun <T> observe(read: () -> T): Flow<T> = changes.map { read() }.flowOn(Dispatchers.IO)

    private companion object {
        // Lists and maps live in TEXT columns as JSON, and booleans live in INTEGER columns as 0
        // or 1.
        val SCHEMA = listOf(
            """CREATE TABLE repositories (repoId INTEGER PRIMARY KEY AUTOINCREMENT,
                address TEXT NOT NULL, name TEXT, description TEXT, certificate TEXT NOT NULL,
                version INTEGER NOT NULL, timestamp INTEGER NOT NULL DEFAULT -1, lastUpdated INTEGER,
                lastError TEXT, enabled INTEGER NOT NULL, weight INTEGER NOT NULL, username TEXT,
                mirrors TEXT NOT NULL, userMirrors TEXT NOT NULL DEFAULT '[]',
                disabledMirrors TEXT NOT NULL DEFAULT '[]', password TEXT, icon TEXT,
                errorCount INTEGER NOT NULL DEFAULT 0)""",
            """CREATE TABLE apps (repoId INTEGER NOT NULL, packageName TEXT NOT NULL,
                added INTEGER NOT NULL, lastUpdated INTEGER NOT NULL, name TEXT, summary TEXT,
                categories TEXT, antiFeatures TEXT, icon TEXT, description TEXT, texts TEXT, donate TEXT, screenshots TEXT,
                PRIMARY KEY (repoId, packageName))""",
            """CREATE TABLE versions (repoId INTEGER NOT NULL, packageName TEXT NOT NULL,
                versionCode INTEGER NOT NULL, versionName TEXT NOT NULL, added INTEGER NOT NULL,
                isCompatible INTEGER NOT NULL, releaseChannels TEXT NOT NULL,
                featureNames TEXT NOT NULL, nativeCode TEXT NOT NULL, fileName TEXT NOT NULL DEFAULT '',
                fileSha256 TEXT, fileSize INTEGER, signer TEXT, minSdkVersion INTEGER,
                PRIMARY KEY (repoId, packageName, versionCode))""",
            """CREATE TABLE appPrefs (packageName TEXT PRIMARY KEY,
                ignoreVersionCodeUpdate INTEGER NOT NULL, ignoreAllUpdates INTEGER NOT NULL,
                releaseChannels TEXT NOT NULL)""",
        )
    }
}

internal fun List<String>.toJson(): String = JSONArray(this).toString()

/**
 * A NULL column gives an empty list rather than null.
 */
internal fun String?.toStringList(): List<String> =
    if (this == null) emptyList() else JSONArray(this).let { a -> List(a.length()) { a.getString(it) } }

internal fun Map<String, String>.toJson(): String = JSONObject(this).toString()

internal fun String?.toStringMap(): Map<String, String> =
    if (this == null) emptyMap() else JSONObject(this).let { o -> o.keys().asSequence().associateWith(o::getString) }

/** The text for the first of [locales] that has one, else for English, else any. */
internal fun Map<String, String>.best(locales: LocaleListCompat): String? {
    // For locales [de-AT] and the map {de: X, en-US: Y}, there is no exact "de-AT" key. The
    // language match then finds "de" and returns X.
    for (i in 0 until locales.size()) {
        val locale = locales[i] ?: continue
        get(locale.toLanguageTag())?.let { return it }
        entries.firstOrNull { Locale.forLanguageTag(it.key).language == locale.language }?.let { return it.value }
    }
    // If no requested locale matches, the fallback is en-US, then en, then the first value in the
    // map's own order.
    return get("en-US") ?: get("en") ?: values.firstOrNull()
}

/**
 * getColumnIndexOrThrow throws IllegalArgumentException when the row has no such column.
 */
internal fun Cursor.string(column: String): String? = getString(getColumnIndexOrThrow(column))
internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))
/**
 * This checks isNull because getLong returns 0 for NULL, which would hide a missing value.
 */
internal fun Cursor.longOrNull(column: String): Long? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
internal fun Cursor.bool(column: String): Boolean = getInt(getColumnIndexOrThrow(column)) != 0
