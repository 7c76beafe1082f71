/*
 * Reads and writes the versions table. Most reads go through VERSIONS, which puts r.enabled in the
 * join condition, so versions from disabled repositories never appear. LiveData and Flow reads are
 * wrapped in db.observe and run again after each write. Rows map to AppVersion in toVersion, which
 * rebuilds the file and signer from their separate columns. The watch flow uses its own query with
 * a LIKE match on the JSON feature list.
 */
package org.evvero.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.Flow
import org.evvero.index.v2.FileV2
import org.evvero.index.v2.SignerV2

class VersionDao internal constructor(private val db: FDroidDatabase) {
    /** The app's versions in all enabled repositories, newest first. */
    fun getAppVersions(packageName: String): LiveData<List<AppVersion>> = db.observe {
        // Versions of the same version code from different repositories each appear as their own
        // row.
        db.query("$VERSIONS WHERE v.packageName = ? ORDER BY v.versionCode DESC", packageName, row = ::toVersion)
    }.asLiveData()

    /**
     * If that repository is disabled, the join drops every row and the list is empty.
     */
    fun getAppVersions(repoId: Long, packageName: String): LiveData<List<AppVersion>> = db.observe {
        db.query("$VERSIONS WHERE v.repoId = ? AND v.packageName = ? ORDER BY v.versionCode DESC",
            repoId, packageName, row = ::toVersion)
    }.asLiveData()

    /** The app's versions in all enabled repositories, heaviest repository first, each newest first. */
    internal fun getVersionsByWeight(packageName: String): List<AppVersion> =
        db.query("$VERSIONS WHERE v.packageName = ? ORDER BY r.weight DESC, v.versionCode DESC", packageName, row = ::toVersion)

    /** Package name to the name of its newest version, for those of [packageNames] that have one. */
    fun getLatestVersionNames(packageNames: List<String>): Map<String, String> {
        val marks = packageNames.joinToString(",") { "?" }
        // The rows are sorted by ascending version code, so toMap keeps the last pair per package,
        // which is the highest code. For example, codes 10 "1.0" and 12 "1.2" give "1.2", even
        // when the two come from different repositories.
        return db.query("$VERSIONS WHERE v.packageName IN ($marks) ORDER BY v.versionCode",
            *packageNames.toTypedArray()) { it.string("packageName")!! to it.string("versionName")!! }.toMap()
    }

    /** Every version of the apps that have a version for watches. */
    val watchAppVersionsFlow: Flow<List<WatchAppVersion>> = db.observe {
        // The inner query checks versions in all repositories, enabled or not. The outer query
        // lists only rows from enabled ones, each with its own isWatch flag.
        db.query("""SELECT v.*, v.featureNames LIKE ? AS isWatch FROM versions v
            JOIN repositories r ON r.repoId = v.repoId WHERE r.enabled AND v.packageName IN
            (SELECT packageName FROM versions WHERE featureNames LIKE ?)""", WATCH, WATCH) {
            // The signer column holds a JSON list of certificate digests.
            WatchAppVersion(
                it.string("packageName")!!, it.long("repoId"), it.long("versionCode"), it.bool("isWatch"),
                it.string("versionName") ?: "", it.string("signer")?.toStringList(),
            )
        }
    }

    /** Adds the version to its repository, or replaces it there. */
    fun insert(version: AppVersion) {
        db.write {
            // CONFLICT_REPLACE replaces any row with the same repoId, packageName and versionCode.
            it.insertWithOnConflict("versions", null, ContentValues().apply {
                put("repoId", version.repoId)
                put("packageName", version.packageName)
                put("versionCode", version.versionCode)
                put("versionName", version.versionName)
                put("added", version.added)
                put("isCompatible", version.isCompatible)
                put("releaseChannels", version.releaseChannels.toJson())
                put("featureNames", version.featureNames.toJson())
                put("nativeCode", version.nativeCode.toJson())
                put("fileName", version.file.name)
                put("fileSha256", version.file.sha256)
                put("fileSize", version.file.size)
                // A null signer stays SQL NULL, and toVersion turns it back into a null signer.
                put("signer", version.signer?.sha256?.toJson())
                put("minSdkVersion", version.minSdkVersion)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    private fun toVersion(c: Cursor) = AppVersion(
        repoId = c.long("repoId"),
        packageName = c.string("packageName")!!,
        versionCode = c.long("versionCode"),
        versionName = c.string("versionName")!!,
        added = c.long("added"),
        isCompatible = c.bool("isCompatible"),
        releaseChannels = c.string("releaseChannels").toStringList(),
        featureNames = c.string("featureNames").toStringList(),
        nativeCode = c.string("nativeCode").toStringList(),
        file = FileV2(c.string("fileName")!!, c.string("fileSha256"), c.longOrNull("fileSize")),
        signer = c.string("signer")?.let { SignerV2(it.toStringList()) },
        minSdkVersion = c.longOrNull("minSdkVersion")?.toInt(),
    )

    private companion object {
        /** The JSON of the feature list holds the watch feature. */
        const val WATCH = "%\"android.hardware.type.watch\"%"
        // The WATCH pattern includes the JSON quotes, so only a list element equal to the whole
        // feature name matches.
        const val VERSIONS = "SELECT v.* FROM versions v JOIN repositories r ON r.repoId = v.repoId AND r.enabled"
    }
}
