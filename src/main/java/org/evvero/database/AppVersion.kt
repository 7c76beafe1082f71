package org.evvero.database

import org.evvero.index.v2.FileV2
import org.evvero.index.v2.PackageManifest
import org.evvero.index.v2.PackageVersion
import org.evvero.index.v2.SignerV2

/** One version of an app in one repository. */
data class AppVersion(
    val repoId: Long,
    val packageName: String,
    override val versionCode: Long,
    override val versionName: String,
    override val added: Long,
    /** Whether it runs on this device. */
    val isCompatible: Boolean,
    /** Empty for a stable release, else e.g. "Beta". */
    val releaseChannels: List<String> = emptyList(),
    val featureNames: List<String> = emptyList(),
    val nativeCode: List<String> = emptyList(),
    /** The APK, below the repository's address. */
    val file: FileV2 = FileV2(""),
    override val signer: SignerV2? = null,
    val minSdkVersion: Int? = null,
) : PackageVersion {
    override val packageManifest: PackageManifest get() = PackageManifest(minSdkVersion, featureNames)

    /** The APK's size in bytes, when the index gives it. */
    val size: Long? get() = file.size
}

/** A version row of an app that has a version for watches; [isWatch] tells which rows are. */
data class WatchAppVersion(
    val packageName: String,
    val repoId: Long,
    val versionCode: Long,
    val isWatch: Boolean,
    val versionName: String = "",
    /** The SHA-256 digests of the signing certificates, null when the index names none. */
    val signer: List<String>? = null,
)
