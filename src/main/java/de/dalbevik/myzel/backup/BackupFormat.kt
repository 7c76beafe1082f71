package de.dalbevik.myzel.backup

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import org.evvero.R

/**
 * The JSON settings of the backup format.
 */
internal val backupJson = Json {
    // A forward compatible reader must survive keys written by a future version.
    ignoreUnknownKeys = true
    // Null properties are left out of the output.
    explicitNulls = false
    // Properties with default values are written too.
    encodeDefaults = true
    prettyPrint = true
    prettyPrintIndent = "  "
}

/** The syntax of a package name: dot separated parts of letters, digits and underscores. */
private val PACKAGE_NAME = Regex("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)*")

/** A [BackupFile] as JSON. */
fun encodeBackup(file: BackupFile): String = backupJson.encodeToString(BackupFile.serializer(), file)

/**
 * Reads and checks a backup. A foreign, newer or damaged file raises a [BackupException].
 */
fun decodeBackup(raw: String): BackupFile {
    // Only parse errors mean the text is not a backup at all; structural errors are handled after
    // the format check.
    val root = try {
        backupJson.parseToJsonElement(raw) as? JsonObject
    } catch (e: SerializationException) {
        throw BackupException(R.string.myzel_backup_error_not_a_backup, e)
    }
    // A valid JSON value that is not an object, or a format that is not a plain value, also ends
    // here.
    if (root == null || (root["format"] as? JsonPrimitive)?.contentOrNull != "de.dalbevik.myzel.backup") {
        throw BackupException(R.string.myzel_backup_error_not_a_backup)
    }
    // A missing or non-integer version counts as 0 and is read as the current format; a version
    // that is not a plain value is a damaged file.
    val version = root["version"]
    if (version != null && version !is JsonPrimitive) throw BackupException(R.string.myzel_backup_error_damaged)
    if (((version as? JsonPrimitive)?.intOrNull ?: 0) > 1) {
        throw BackupException(R.string.myzel_backup_error_newer_version)
    }
    // Decoding errors are SerializationException, which extends IllegalArgumentException, so they
    // are reported as a damaged file.
    val decoded = try {
        backupJson.decodeFromJsonElement(BackupFile.serializer(), root)
    } catch (e: IllegalArgumentException) {
        throw BackupException(R.string.myzel_backup_error_damaged, e)
    }
    return decoded.copy(
        // Only web addresses are kept as user mirrors.
        repositories = decoded.repositories?.map { repo ->
            repo.copy(userMirrors = repo.userMirrors.filter(::isWebAddress))
        },
        // Invalid package names and duplicates are dropped.
        favorites = decoded.favorites
            ?.filter { it.matches(PACKAGE_NAME) }
            ?.distinct(),
        settings = decoded.settings?.checked(),
    )
}

/**
 * Whether this is an http or https address.
 */
fun isWebAddress(url: String) =
    url.startsWith("https://", ignoreCase = true) ||
        url.startsWith("http://", ignoreCase = true)

/**
 * Compares two repository addresses, ignoring case and trailing slashes.
 */
fun sameAddress(a: String, b: String) =
    a.trimEnd('/').equals(b.trimEnd('/'), ignoreCase = true)

/**
 * Computes the [RepoPlan] against the [existing] repositories. A repository whose certificate
 * matches an existing one becomes an update; one whose address already exists without a matching
 * certificate is skipped; everything else is added.
 */
internal fun planRepoRestore(
    repos: List<BackupRepository>,
    existing: List<ExistingRepo>,
): RepoPlan {
    val steps = mutableListOf<RepoStep>()
    val skipped = mutableListOf<BackupRepository>()
    val planned = mutableSetOf<Long>()
    val seenInBackup = mutableSetOf<String>()
    for (backupRepo in repos) {
        // Entries without a certificate or a web address, and later entries with a certificate
        // already seen in this backup, are skipped.
        val cert = backupRepo.certificate.lowercase()
        // The certificate is lowercased first, so duplicates differing only in case count as the
        // same certificate.
        if (cert.isBlank() || !isWebAddress(backupRepo.address) || !seenInBackup.add(cert)) {
            skipped += backupRepo
            continue
        }

        // Already planned ids are excluded so two backup entries never update the same existing
        // repository.
        val match = existing.firstOrNull { it.repoId !in planned && it.certificate.equals(cert, true) }
        if (match != null) {
            planned += match.repoId
            steps += RepoStep.Update(backupRepo, match.repoId)
        } else if (existing.any { sameAddress(it.address, backupRepo.address) }) {
            skipped += backupRepo
        } else {
            steps += RepoStep.Add(backupRepo)
        }
    }
    return RepoPlan(steps, skipped)
}

/**
 * The moves (repository, repository whose place it takes) that bring the repositories from
 * [previous] into the order [desired].
 *
 * Repositories that are in [desired] take the relative positions of [desired]; what is only known
 * from [previous] keeps the relative order it had there and ends up behind.
 */
internal fun reorderSteps(previous: List<Long>, desired: List<Long>): List<Pair<Long, Long>> {
    // Example: previous [1,2,3,4], desired [3,9,1] gives target [3,1,2,4]; the unknown 9 is
    // dropped and 2 and 4 keep their order behind.
    val target = desired.filter { it in previous } +
        previous.filter { it !in desired }
    val state = previous.toMutableList()
    val steps = mutableListOf<Pair<Long, Long>>()
    target.forEachIndexed { index, repoId ->
        val anchor = state[index]
        if (anchor != repoId) {
            steps += repoId to anchor
            state.remove(repoId)
            // Removing and reinserting shifts the displaced entries up by one, matching the state
            // after the move is applied.
            state.add(index, repoId) // Klemmung: die verdrängten rücken lückenlos eins auf
        }
    }
    return steps
}
