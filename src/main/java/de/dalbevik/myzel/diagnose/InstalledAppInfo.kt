package de.dalbevik.myzel.diagnose

/**
 * An installed package: what is installed, how it got here and which certificates it is signed with.
 */
data class InstalledAppInfo(
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val firstInstallTime: Long,
    val lastUpdateTime: Long,
    val signers: List<CertInfo>,
    val pastSigners: List<CertInfo>,
    val installer: String?,
    val initiator: String?,
    val packageSource: Int?,
    val updateOwner: String?,
    val isSystemApp: Boolean,
    val isUpdatedSystemApp: Boolean,
    val splitCount: Int,
    val isArchived: Boolean,
    val isEnabled: Boolean,
    val isDebuggable: Boolean,
    val isTestOnly: Boolean,
    val minSdk: Int,
    val targetSdk: Int,
)
