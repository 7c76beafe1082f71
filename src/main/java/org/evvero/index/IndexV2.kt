package org.evvero.index

import java.io.ByteArrayInputStream
import java.security.Signature
import java.security.cert.CertificateFactory
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.intOrNull
import org.evvero.index.v2.FileV2
import org.evvero.index.v2.PackageManifest
import org.evvero.index.v2.PackageVersion
import org.evvero.index.v2.SignerV2
import org.evvero.utils.sha256

/*
 * A repository's index is the file INDEX_FILE below its address, in JSON:
 *   {"certificate": hex of the signer's X.509 certificate (DER),
 *    "signature": base64 of the signature (SHA256withRSA, or SHA256withECDSA for an EC key)
 *                 over the UTF-8 bytes of "index",
 *    "index": the index itself as a JSON string:
 *      {"repo": {"address": its own address, "name": {locale: text}, "description": {...},
 *                "icon": file, "mirrors": [address], "timestamp": millis},
 *       "packages": {packageName: {"metadata": {"name": {...}, "summary": {...}, "icon": file,
 *                                               "added": millis, "lastUpdated": millis,
 *                                               "categories": [name],
 *                                               "description": {...}, and as texts, if known:
 *                                               "authorName", "authorEmail", "authorWebSite",
 *                                               "webSite", "sourceCode", "issueTracker",
 *                                               "changelog", "translation", "license",
 *                                               "donate": [address], "screenshots": [file]},
 *                                  "versions": [{"versionCode", "versionName", "added", "file",
 *                                                "minSdkVersion", "features": [name],
 *                                                "signer": [sha256]}]}}}}
 *   where a file is {"name": path below the address, "sha256": hex, "size": bytes}.
 * A repository is known by the SHA-256 of its certificate (its fingerprint).
 */
const val INDEX_FILE = "index-signed.json"

/** The metadata's plain texts: who made the app, its links and its licence. */
val APP_TEXTS = listOf("authorName", "authorEmail", "authorWebSite", "webSite", "sourceCode", "issueTracker",
    "changelog", "translation", "license")

/** The index is not signed by the expected certificate. */
class SigningException(message: String) : Exception(message)

/** The index cannot be read, or its signature does not hold. */
class IndexFormatException(message: String, cause: Throwable? = null) : Exception(message, cause)

data class RepoV2(
    val address: String?,
    val name: Map<String, String>,
    val description: Map<String, String>,
    val icon: FileV2?,
    val mirrors: List<String>,
    val timestamp: Long,
)

data class VersionV2(
    override val versionCode: Long,
    override val versionName: String,
    override val added: Long,
    val file: FileV2,
    override val signer: SignerV2?,
    override val packageManifest: PackageManifest,
) : PackageVersion

data class PackageV2(
    val packageName: String,
    val name: Map<String, String>,
    val summary: Map<String, String>,
    val icon: FileV2?,
    val added: Long,
    val lastUpdated: Long,
    val versions: List<VersionV2>,
    val description: Map<String, String> = emptyMap(),
    /** The metadata's texts by key, such as its author's name and web site. */
    val texts: Map<String, String> = emptyMap(),
    val donate: List<String> = emptyList(),
    val screenshots: List<FileV2> = emptyList(),
    val categories: List<String> = emptyList(),
)

data class IndexV2(val certificate: String, val repo: RepoV2, val packages: List<PackageV2>) {
    val fingerprint: String get() = certificateFingerprint(certificate)
}

fun certificateFingerprint(certificate: String): String =
    sha256(certificate.chunked(2).map { it.toInt(16).toByte() }.toByteArray())

/**
 * Reads a signed index. [expectedFingerprint] (any case, spaces and colons ignored), when given,
 * must be the fingerprint of the index's certificate.
 */
fun parseSignedIndex(bytes: ByteArray, expectedFingerprint: String?): IndexV2 {
    val signed = try {
        Json.parseToJsonElement(bytes.decodeToString()).jsonObject
    } catch (e: IllegalArgumentException) {
        throw IndexFormatException("index is no JSON object", e)
    }
    val certificate = signed.string("certificate").lowercase()
    val text = signed.string("index")
    val certBytes = try {
        certificate.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    } catch (e: NumberFormatException) {
        throw IndexFormatException("certificate is no hex", e)
    }
    val valid = try {
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(certBytes))
        val algorithm = if (cert.publicKey.algorithm == "EC") "SHA256withECDSA" else "SHA256withRSA"
        Signature.getInstance(algorithm).run {
            initVerify(cert.publicKey)
            update(text.encodeToByteArray())
            verify(Base64.getDecoder().decode(signed.string("signature")))
        }
    } catch (e: Exception) {
        throw IndexFormatException("index signature cannot be checked", e)
    }
    if (!valid) throw IndexFormatException("index signature does not match its content")
    val fingerprint = certificateFingerprint(certificate)
    val expected = expectedFingerprint?.filter { it.isLetterOrDigit() }?.lowercase()
    if (expected != null && expected != fingerprint) {
        throw SigningException("index signed by $fingerprint, expected $expected")
    }
    return try {
        val index = Json.parseToJsonElement(text).jsonObject
        val repo = index.getValue("repo").jsonObject
        IndexV2(
            certificate = certificate,
            repo = RepoV2(
                address = repo["address"]?.jsonPrimitive?.content,
                name = repo.texts("name"),
                description = repo.texts("description"),
                icon = repo["icon"]?.toFile(),
                mirrors = repo.strings("mirrors"),
                timestamp = repo.getValue("timestamp").jsonPrimitive.long,
            ),
            packages = index.getValue("packages").jsonObject.map { (packageName, element) ->
                val p = element.jsonObject
                val meta = p.getValue("metadata").jsonObject
                PackageV2(
                    packageName = packageName,
                    name = meta.texts("name"),
                    summary = meta.texts("summary"),
                    icon = meta["icon"]?.toFile(),
                    added = meta.getValue("added").jsonPrimitive.long,
                    lastUpdated = meta.getValue("lastUpdated").jsonPrimitive.long,
                    versions = p.getValue("versions").jsonArray.map { it.jsonObject.toVersion() },
                    description = meta.texts("description"),
                    texts = APP_TEXTS.mapNotNull { key -> meta[key]?.jsonPrimitive?.content?.let { key to it } }.toMap(),
                    donate = meta.strings("donate"),
                    screenshots = (meta["screenshots"] as? JsonArray)?.map { it.toFile() } ?: emptyList(),
                    categories = meta.strings("categories"),
                )
            },
        )
    } catch (e: IllegalArgumentException) {
        throw IndexFormatException("index content cannot be read", e)
    } catch (e: NoSuchElementException) {
        throw IndexFormatException("index content incomplete", e)
    }
}

private fun JsonObject.string(key: String): String =
    this[key]?.jsonPrimitive?.content ?: throw IndexFormatException("index has no $key")

private fun JsonObject.texts(key: String): Map<String, String> =
    this[key]?.jsonObject?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()

private fun JsonObject.strings(key: String): List<String> =
    (this[key] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()

private fun JsonElement.toFile(): FileV2 = jsonObject.let {
    FileV2(it.string("name"), it["sha256"]?.jsonPrimitive?.content, it["size"]?.jsonPrimitive?.longOrNull)
}

private fun JsonObject.toVersion() = VersionV2(
    versionCode = getValue("versionCode").jsonPrimitive.long,
    versionName = string("versionName"),
    added = getValue("added").jsonPrimitive.long,
    file = getValue("file").toFile(),
    signer = strings("signer").takeIf { it.isNotEmpty() }?.let(::SignerV2),
    packageManifest = PackageManifest(this["minSdkVersion"]?.jsonPrimitive?.intOrNull, strings("features")),
)
