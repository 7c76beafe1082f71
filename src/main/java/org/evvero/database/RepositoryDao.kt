/*
 * Reads repositories from the repositories table and changes their mirror lists. New repositories
 * go through insertRepository, which InitialData also calls while the database is being created.
 * Rows map to Repository in toRepository, which decodes the JSON name, description and mirror
 * columns.
 */
package org.evvero.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.evvero.index.v2.toFileV2

class RepositoryDao internal constructor(private val db: FDroidDatabase) {
    /** All repositories, heaviest first. */
    fun getRepositories(): List<Repository> =
        db.query("SELECT * FROM repositories ORDER BY weight DESC", row = ::toRepository)

    fun getRepository(repoId: Long): Repository? =
        db.query("SELECT * FROM repositories WHERE repoId = ?", repoId, row = ::toRepository).firstOrNull()

    /** Adds the repository below all others; returns its id. */
    fun insert(repository: InitialRepository): Long = db.write { insertRepository(it, repository) }

    fun updateUserMirrors(repoId: Long, mirrors: List<String>) = update(repoId, "userMirrors", mirrors)

    fun updateDisabledMirrors(repoId: Long, mirrors: List<String>) = update(repoId, "disabledMirrors", mirrors)

    /**
     * Only the row with that repoId changes. An unknown id changes nothing but still bumps the
     * change counter.
     */
    private fun update(repoId: Long, column: String, mirrors: List<String>) = db.write {
        it.update("repositories", ContentValues().apply { put(column, mirrors.toJson()) }, "repoId = ?", arrayOf("$repoId"))
    }

    /**
     * The errorCount column is read as a Long and narrowed to Int.
     */
    private fun toRepository(c: Cursor) = Repository(
        repoId = c.long("repoId"),
        address = c.string("address")!!,
        name = c.string("name").toStringMap(),
        description = c.string("description").toStringMap(),
        certificate = c.string("certificate")!!,
        timestamp = c.long("timestamp"),
        lastUpdated = c.longOrNull("lastUpdated"),
        lastError = c.string("lastError"),
        enabled = c.bool("enabled"),
        weight = c.long("weight"),
        username = c.string("username"),
        mirrors = c.string("mirrors").toStringList(),
        userMirrors = c.string("userMirrors").toStringList(),
        disabledMirrors = c.string("disabledMirrors").toStringList(),
        password = c.string("password"),
        icon = c.string("icon").toFileV2(),
        errorCount = c.long("errorCount").toInt(),
    )
}

/** Inserts [repository] with a weight below all others, so it comes last. */
internal fun insertRepository(db: SQLiteDatabase, repository: InitialRepository): Long {
    // With weights 0 and -1 already present, the new repository gets -2. In an empty table MIN is
    // NULL, so COALESCE gives 0.
    val weight = db.rawQuery("SELECT COALESCE(MIN(weight) - 1, 0) FROM repositories", null)
        .use { it.moveToFirst(); it.getLong(0) }
    // Columns left out take their schema defaults: timestamp -1, userMirrors and disabledMirrors
    // '[]', errorCount 0. The name and description are stored under the en-US key only.
    return db.insertOrThrow("repositories", null, ContentValues().apply {
        put("address", repository.address)
        put("name", mapOf("en-US" to repository.name).toJson())
        put("description", mapOf("en-US" to repository.description).toJson())
        put("certificate", repository.certificate)
        put("version", repository.version)
        put("enabled", repository.enabled)
        put("weight", weight)
        put("mirrors", repository.mirrors.toJson())
    })
}
