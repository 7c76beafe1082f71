package org.evvero.index.v2

import kotlinx.serialization.Serializable
import org.json.JSONObject

/** A file of a repository: its path below the repository's address, its SHA-256 and its size. */
@Serializable
data class FileV2(
    val name: String,
    val sha256: String? = null,
    val size: Long? = null,
)

/** The file as a database column holds it: JSON, or null. */
internal fun FileV2?.toColumn(): String? = this?.let {
    JSONObject().put("name", name).putOpt("sha256", sha256).putOpt("size", size).toString()
}

internal fun String?.toFileV2(): FileV2? = this?.let {
    val o = JSONObject(it)
    FileV2(o.getString("name"), o.optString("sha256").ifEmpty { null }, if (o.has("size")) o.getLong("size") else null)
}
