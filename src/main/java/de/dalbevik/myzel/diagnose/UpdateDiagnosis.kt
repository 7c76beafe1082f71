/*
 * Explains why an installed app is not offered an update. diagnose groups the indexed versions by
 * repo and builds one display row per repo from its newest version. status passes each repo's
 * newer versions through signer, compatibility, beta and ignore filters, in that order, to give
 * the repo one RepoStatus. problem then reduces the rows to one UpdateProblem. It prefers a recent
 * install error when the preferred repo has an update, then another repo's update, then the
 * highest-ranked blocking status. diagnose builds one set of signer digests and passes it down to
 * every signer check.
 */
package de.dalbevik.myzel.diagnose

import org.evvero.CompatibilityCheckerUtils

// Why an update isn't offered. Pure: indexed repo versions + device facts + the
// last install error in, a verdict out.

typealias Abi = String
typealias Permission = String
typealias Feature = String

/*
 * Bundles a diagnosis input with an optional problem and its list of result rows.
 */
data class UpdateDiagnosis(val input: DiagnosisInput, val problem: UpdateProblem?, val rows: List<RepoRow>)

// PackageInstaller error codes, found in either the bare code or a full exception text.
private val ERROR_CODE = Regex("INSTALL_(?:PARSE_)?FAILED_[A-Z_]+")

/**
 * Returns the first PackageInstaller error code in the text, with any trailing underscores
 * dropped, since the greedy character class can pick them up. For example, "Failure
 * [INSTALL_FAILED_UPDATE_INCOMPATIBLE: ...]" gives "INSTALL_FAILED_UPDATE_INCOMPATIBLE". Null
 * input, or text with no match, gives null.
 */
internal fun installErrorCode(message: String?): String? =
    message?.let { ERROR_CODE.find(it)?.value?.trimEnd('_') }

fun diagnose(input: DiagnosisInput): UpdateDiagnosis {
    // Current and past signers go into one digest set, so a version that matches either kind
    // counts as ours.
    val ourSigners = (input.installed.signers + input.installed.pastSigners)
        .mapTo(HashSet()) { it.sha256 }
    // Versions are grouped by repo id; a repo with no entry here gets no row.
    val byRepo = input.versions.groupBy { it.repoId }
    // Preferred first, the rest in repo-list order; repos we hold index data from
    // but that are no longer in the set still get their row.
    val orderedRepos = input.repos.sortedBy { if (it.repoId == input.preferredRepoId) 0 else 1 }
    val inactive = byRepo.keys.filter { id -> input.repos.none { it.repoId == id } }
        .map { RepoInfo(it, "#$it") }
    val rows = (orderedRepos + inactive).mapNotNull { repo ->
        // Several versions per repo: diagnose off the newest — its artifact is
        // what an update would offer.
        val versions = byRepo[repo.repoId]?.sortedByDescending { it.versionCode } ?: return@mapNotNull null
        val version = versions.firstOrNull() ?: return@mapNotNull null
        RepoRow(
            repo = repo,
            isPreferred = repo.repoId == input.preferredRepoId,
            newestVersionName = version.versionName,
            newestVersionCode = version.versionCode,
            signer = version.signers?.firstOrNull(),
            signerMatches = signerMatches(version, ourSigners),
            status = status(versions, input, ourSigners),
        )
    }
    // problem receives the rows in display order, so ties there resolve toward the preferred repo.
    return UpdateDiagnosis(input, problem(input, rows, ourSigners), rows)
}

/** An unindexed signer (null) counts as matching; an empty list never matches. */
private fun signerMatches(version: RepoVersion, ourSigners: Set<String>): Boolean {
    val signers = version.signers ?: return true
    if (signers.isEmpty()) return false
    return signers.any { it in ourSigners }
}

/**
 * Each filter narrows the previous list, and an empty result returns the reason for that stage.
 * Example: installed 100; indexed 120 (beta) and 110 (stable), both ours and compatible; betas
 * off; ignoredVersionCode 110. Then served is [110], and 110 <= 110 gives Ignored.
 */
private fun status(versions: List<RepoVersion>, input: DiagnosisInput, ourSigners: Set<String>): RepoStatus {
    // Only versions newer than the installed one count.
    val newer = versions.filter { it.versionCode > input.installed.versionCode }
    if (newer.isEmpty()) return RepoStatus.NotNewer
    val sameSigner = newer.filter { signerMatches(it, ourSigners) }
    if (sameSigner.isEmpty()) return RepoStatus.Signer
    val compatible = sameSigner.filter { it.isCompatible }
    if (compatible.isEmpty()) {
        // The newest same-signer version stands for the whole set when explaining the
        // incompatibility.
        val v = sameSigner.first()
        return RepoStatus.Incompatible(v.versionName, incompatibilities(v, input.device))
    }
    // Mask before ignore: an ignored beta must not hide a compatible stable behind it.
    val served = compatible.filter { input.allowsBeta || it.isStable() }
    // compatible is non-empty here, so first() is the newest compatible beta.
    if (served.isEmpty()) return RepoStatus.BetaOnly(compatible.first().versionName)
    val best = served.first()  // the newest, as the list is sorted by version code
    // ignoresAll hides every version; otherwise every version up to and including the ignored code
    // is hidden.
    return if (input.ignoresAll || best.versionCode <= input.ignoredVersionCode)
        RepoStatus.Ignored(best.versionName)
    else RepoStatus.Update(best.versionName, best.versionCode)
}

/** Stable = no release channel tag. */
private fun RepoVersion.isStable(): Boolean = releaseChannels.isEmpty()

/**
 * Rebuilds the reasons behind isCompatible being false from the device facts. Each failed check
 * adds its own entry, so several reasons can be reported together.
 */
internal fun incompatibilities(version: RepoVersion, device: DeviceInfo): List<Incompatibility> {
    val found = buildList {
        version.minSdk?.toInt()?.takeIf { device.sdk < it }?.let { add(Incompatibility.AndroidTooOld(it)) }
        version.maxSdk?.toInt()?.takeIf { device.sdk > it }?.let { add(Incompatibility.AndroidTooNew(it)) }
        // The target-SDK floor only counts when a targetSdk is declared.
        val floor = CompatibilityCheckerUtils.minInstallableTargetSdk(device.sdk)
        // The floor comes from the library for the device SDK, and a target below it is reported
        // with both numbers.
        version.targetSdk?.toInt()?.takeIf { it < floor }?.let { add(Incompatibility.TargetTooOld(it, floor)) }
        // Absent nativecode = universal; present-but-disjoint = nothing runnable here.
        if (version.nativeCode.isNotEmpty() && version.nativeCode.none { it in device.abis })
            add(Incompatibility.Abi(version.nativeCode))
        // Each required feature the device lacks gets its own entry.
        version.features.filter { it !in device.features }
            .forEach { add(Incompatibility.Feature(it)) }
    }
    // If no check explains the flag, Other keeps the list non-empty.
    return found.ifEmpty { listOf(Incompatibility.Other) }
}

private fun problem(
    input: DiagnosisInput,
    rows: List<RepoRow>,
    ourSigners: Set<String>,
): UpdateProblem? {
    // No rows, or nothing newer in any repo, means there is nothing to report.
    if (rows.isEmpty() || rows.all { it.status == RepoStatus.NotNewer }) return null

    val preferred = rows.firstOrNull { it.isPreferred }?.status
    // When the preferred repo already offers the update, the only thing left to explain is a
    // failed install.
    if (preferred is RepoStatus.Update) {
        // Only an error newer than the last update is news: an older one must
        // not cry wolf.
        val last = input.lastError ?: return null
        if (last.time <= input.installed.lastUpdateTime) return null
        return UpdateProblem.LastError(last, installErrorCode(last.message))
    }
    // This row can't be the preferred one, because that case returned above. inPreferred carries
    // the preferred row's status, or null when that repo has no row.
    rows.firstOrNull { it.status is RepoStatus.Update }?.let {
        return UpdateProblem.OtherRepo(it.repo, (it.status as RepoStatus.Update).versionName, preferred)
    }

    // A higher rank means closer to being offered. NotNewer can't be the maximum, because not
    // every row is NotNewer. Update can't appear either, because it returned above. So the else
    // branch only ever sees Signer.
    val maxRank = rows.maxOf { it.status.rank() }
    // first() over the ordered rows lets the preferred repo win ties.
    val caret = rows.first { it.status.rank() == maxRank }
    return when (val status = caret.status) {
        is RepoStatus.Ignored -> UpdateProblem.Ignored(input.ignoresAll, status.versionName)
        is RepoStatus.BetaOnly -> UpdateProblem.BetaOnly(status.versionName)
        is RepoStatus.Incompatible -> UpdateProblem.Incompatible(status.versionName, status.reasons)
        else -> {
            // Point at a repo that has a version signed with our key, if any.
            val hint = rows.firstOrNull { row -> input.versions.any { it.repoId == row.repo.repoId && signerMatches(it, ourSigners) } }
            UpdateProblem.SignerMismatch(hint?.repo)
        }
    }
}

/**
 * Orders statuses so problem can pick the one closest to an actual update.
 */
private fun RepoStatus.rank() = when (this) {
    RepoStatus.NotNewer -> 0
    RepoStatus.Signer -> 1
    is RepoStatus.Incompatible -> 2
    is RepoStatus.BetaOnly -> 3
    is RepoStatus.Ignored -> 4
    is RepoStatus.Update -> 5
}
