package org.evvero.index.v2

/** One version of an app as a repository's index offers it. */
interface PackageVersion {
    val versionCode: Long
    val versionName: String
    val added: Long
    val signer: SignerV2?
    val packageManifest: PackageManifest
}

/** The SHA-256 fingerprints of the certificates that sign the APK. */
data class SignerV2(val sha256: List<String>)

/** What the APK's manifest asks of the device. */
data class PackageManifest(
    val minSdkVersion: Int? = null,
    val featureNames: List<String>? = null,
    val maxSdkVersion: Int? = null,
    val targetSdkVersion: Int? = null,
)
