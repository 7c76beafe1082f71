/*
 * Reads and writes the apps table, one row per repository and package. Every read starts from
 * APPS, which joins each app row to its repository and works out isCompatible from the versions
 * table. Most reads add PREFERRED, which keeps only the row from the enabled repository with the
 * largest weight. Reads wrapped in db.observe run again after each write. Rows become AppMetadata
 * in toMetadata, then App or AppOverviewItem.
 */
package org.evvero.database

import android.content.ContentValues
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.Flow
import org.evvero.index.v2.toColumn
import org.evvero.index.v2.toFileV2

class AppDao internal constructor(private val db: FDroidDatabase) {
    /** The app from the heaviest enabled repository that has it. */
    fun getApp(packageName: String): LiveData<App?> = db.observe {
        // If several rows pass PREFERRED, the first one the query returns is used.
        db.query("$APPS WHERE a.packageName = ? AND $PREFERRED", packageName, row = ::toApp).firstOrNull()
    }.asLiveData()

    /**
     * There is no enabled or weight filter here, so this returns the row from exactly that
     * repository, even a disabled one. The primary key (repoId, packageName) allows at most one
     * row.
     */
    fun getApp(repoId: Long, packageName: String): App? =
        db.query("$APPS WHERE a.repoId = ? AND a.packageName = ?", repoId, packageName, row = ::toApp).firstOrNull()

    /** The given apps, each from the heaviest enabled repository that has it. */
    fun getAppsFlow(packageNames: List<String>): Flow<List<AppOverviewItem>> = db.observe {
        // There is one placeholder per name, so three names give "?,?,?", and each name is bound
        // as its own argument.
        val marks = packageNames.joinToString(",") { "?" }
        db.query("$APPS WHERE $PREFERRED AND a.packageName IN ($marks)", *packageNames.toTypedArray(), row = ::toItem)
    }

    fun getRecentlyUpdatedAppsFlow(limit: Int): Flow<List<AppOverviewItem>> = db.observe {
        // The limit is bound as text, like every query argument, and SQLite converts it for LIMIT.
        db.query("$APPS WHERE $PREFERRED ORDER BY a.lastUpdated DESC LIMIT ?", limit, row = ::toItem)
    }

    /** The apps whose package name, or a name or summary in any language, holds [term]. */
    fun getSearchResults(term: String): List<AppOverviewItem> =
        db.query("$APPS WHERE $PREFERRED ORDER BY a.lastUpdated DESC", row = ::toItem).filter { it.matches(term) }

    /** The apps of [authorName], each from the heaviest enabled repository that has it. */
    fun getAppsByAuthor(authorName: String): List<AppOverviewItem> =
        db.query("$APPS WHERE $PREFERRED", row = ::toItem).filter { it.authorName == authorName }

    /** Adds the app to its repository, or replaces it there. */
    fun insert(app: AppMetadata) {
        // Going through db.write bumps the change counter, so the observed reads above run again.
        db.write {
            // CONFLICT_REPLACE swaps out any row with the same repoId and packageName.
            it.insertWithOnConflict("apps", null, ContentValues().apply {
                put("repoId", app.repoId)
                put("packageName", app.packageName)
                put("added", app.added)
                put("lastUpdated", app.lastUpdated)
                // Maps and lists are stored as JSON text, which toMetadata reads back with
                // toStringMap and toStringList.
                put("name", app.name.toJson())
                put("summary", app.summary.toJson())
                // A null category list stays SQL NULL and reads back as null, unlike an empty
                // list, which reads back as empty.
                put("categories", app.categories?.toJson())
                put("antiFeatures", app.antiFeatures.toJson())
                put("icon", app.icon.toColumn())
                put("description", app.description.toJson())
                put("texts", app.texts.toJson())
                put("donate", app.donate.toJson())
                // Each screenshot must give a non-null column value, or the insert throws before
                // anything is written.
                put("screenshots", app.screenshots.map { it.toColumn()!! }.toJson())
            }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Columns are read by name, so this works with any SELECT that includes a.*.
     */
    private fun toMetadata(c: Cursor) = AppMetadata(
        repoId = c.long("repoId"),
        packageName = c.string("packageName")!!,
        added = c.long("added"),
        lastUpdated = c.long("lastUpdated"),
        name = c.string("name").toStringMap(),
        summary = c.string("summary").toStringMap(),
        categories = c.string("categories")?.toStringList(),
        antiFeatures = c.string("antiFeatures").toStringList(),
        icon = c.string("icon").toFileV2(),
        description = c.string("description").toStringMap(),
        texts = c.string("texts").toStringMap(),
        donate = c.string("donate").toStringList(),
        screenshots = c.string("screenshots").toStringList().mapNotNull { it.toFileV2() },
    )

    private fun toApp(c: Cursor) = App(toMetadata(c))

    /**
     * This reads the isCompatible column, which only the APPS query computes, so it fits only rows
     * from that query.
     */
    private fun toItem(c: Cursor) = toMetadata(c).run {
        AppOverviewItem(repoId, packageName, added, lastUpdated, name, summary, categories, antiFeatures, c.bool("isCompatible"), icon, authorName)
    }

    private companion object {
        /**
         * The EXISTS is true when at least one version of the same package in the same repository
         * is compatible.
         */
        const val APPS = """SELECT a.*, EXISTS (SELECT 1 FROM versions v WHERE v.repoId = a.repoId
            AND v.packageName = a.packageName AND v.isCompatible) AS isCompatible
            FROM apps a JOIN repositories r ON r.repoId = a.repoId"""

        /** The app's row from the heaviest enabled repository. */
        const val PREFERRED = """r.enabled AND r.weight = (SELECT MAX(r2.weight) FROM apps a2
            JOIN repositories r2 ON r2.repoId = a2.repoId WHERE a2.packageName = a.packageName AND r2.enabled)"""
    }
}
