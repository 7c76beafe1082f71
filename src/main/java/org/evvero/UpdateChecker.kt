package org.evvero

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import org.evvero.index.v2.PackageVersion
import org.evvero.utils.sha256

/** Picks the version an installed app may be updated to. */
class UpdateChecker(private val compatibilityChecker: CompatibilityChecker) {
    /**
     * The newest of [versions] that is newer than the installed [packageInfo], runs on this device
     * and is signed like it (a version without a signer in the index counts as signed alike).
     */
    fun <T : PackageVersion> getUpdate(versions: List<T>, packageInfo: PackageInfo): T? {
        val installedVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        val signers = packageInfo.signersSha256()
        return versions
            .filter { it.versionCode > installedVersionCode }
            .filter { compatibilityChecker.isCompatible(it.packageManifest) }
            .filter { it.isSignedBy(signers) }
            .maxByOrNull { it.versionCode }
    }
}

/** The SHA-256 of each certificate that signs the installed app. */
@Suppress("DEPRECATION")
fun PackageInfo.signersSha256(): Set<String> =
    (signingInfo?.apkContentsSigners ?: signatures ?: emptyArray()).mapTo(HashSet()) { sha256(it.toByteArray()) }

fun PackageVersion.isSignedBy(signersSha256: Set<String>): Boolean =
    signer?.sha256.let { it.isNullOrEmpty() || it.any { s -> s.lowercase() in signersSha256 } }
