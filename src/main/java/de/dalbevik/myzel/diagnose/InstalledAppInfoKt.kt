/*
 * Reads what PackageManager and Build report about an installed package and about the device, and
 * turns raw values into display text. readInstalledApp builds an InstalledAppInfo from the package
 * info, its signers through toCertInfo and its install source. installerKind, shortSubject and
 * androidName turn the collected names, subjects and API levels into labels. A package that is
 * missing, or one this process may not query, gives null instead of an exception.
 */
@file:JvmName("InstalledAppInfoKt")

package de.dalbevik.myzel.diagnose

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import java.io.ByteArrayInputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import org.evvero.utils.sha256

/**
 * installerKind classes these platform installers as FILE.
 */
val PACKAGE_INSTALLERS =
    setOf("com.android.packageinstaller", "com.google.android.packageinstaller", "com.samsung.android.packageinstaller")

/**
 * Everything PackageManager reports about [packageName] as installed on this device, or `null` when it is not installed.
 */
@Suppress("DEPRECATION")
fun readInstalledApp(context: Context, packageName: String): InstalledAppInfo? {
    val pm = context.packageManager
    val pkgInfo: PackageInfo =
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } catch (_: PackageManager.NameNotFoundException) {
            // A missing package means not installed, so the whole read gives null.
            return null
        }
    // A package without applicationInfo is treated like one that is not installed.
    val app = pkgInfo.applicationInfo ?: return null
    val signing = pkgInfo.signingInfo
    val apkSigners = signing?.apkContentsSigners ?: emptyArray()
    val signers = apkSigners.map { it.toCertInfo() }
    val current = signers.mapTo(HashSet()) { it.sha256 }
    // Past signers come only from the rotation history of a single-signer package, minus any
    // certificate still current. Example: history [A, B] with current signer B gives [A].
    val pastSigners = if (signing == null || signing.hasMultipleSigners()) emptyList() else
        signing.signingCertificateHistory.orEmpty().map { it.toCertInfo() }.filterNot { it.sha256 in current }
    val source: InstallSourceInfo? = try { // Where it came from: how it was installed (and touched since) tells much of the story.
        pm.getInstallSourceInfo(packageName) // Throws for packages this process may not query.
    } catch (_: PackageManager.NameNotFoundException) {
        null
    } catch (_: SecurityException) {
        null
    }
    return InstalledAppInfo(
        packageName = packageName,
        versionName = pkgInfo.versionName.orEmpty(),
        versionCode = PackageInfoCompat.getLongVersionCode(pkgInfo),
        firstInstallTime = pkgInfo.firstInstallTime,
        lastUpdateTime = pkgInfo.lastUpdateTime,
        signers = signers,
        pastSigners = pastSigners,
        installer = source?.installingPackageName,
        initiator = source?.initiatingPackageName,
        packageSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) source?.packageSource else null,
        updateOwner = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) source?.updateOwnerPackageName else null,
        isSystemApp = app.flags and ApplicationInfo.FLAG_SYSTEM != 0, // The profile: what kind of install this even is (plain user app vs system part vs split or archived).
        isUpdatedSystemApp = app.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0,
        splitCount = app.splitSourceDirs?.size ?: 0,
        isArchived = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && app.isArchived,
        isEnabled = app.enabled,
        isDebuggable = app.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0, // Flags that change how Android treats the app (debug and test builds).
        isTestOnly = app.flags and ApplicationInfo.FLAG_TEST_ONLY != 0,
        minSdk = app.minSdkVersion,
        targetSdk = app.targetSdkVersion,
    )
}

/** @return [DeviceInfo] with the facts about this device that shape installs, from Build and PackageManager. */
fun readDevice(context: Context): DeviceInfo {
    val pm = context.packageManager
    // Feature entries without a name, such as the OpenGL ES version entry, are dropped.
    val features: Set<String> = pm.systemAvailableFeatures.mapNotNullTo(HashSet(), FeatureInfo::name)
    return DeviceInfo(
        sdk = Build.VERSION.SDK_INT,
        release = Build.VERSION.RELEASE,
        abis = Build.SUPPORTED_ABIS.toList(),
        features = features,
        canInstall = pm.canRequestPackageInstalls(),
    )
}

/** Human app name for [packageName], or `null` when it is not installed. */
fun appLabel(context: Context, packageName: String): String? {
    return try {
        val pm = context.packageManager
        pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString()
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }
}

/**
 * The signer, summarized from the certificate: subject and SHA-256.
 * An unparseable cert should never abort the read: keep the SHA-256 and leave the subject `null`.
 */
fun Signature.toCertInfo(): CertInfo {
    val der = toByteArray()
    val subject = try {
        val leaf = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(der)) as X509Certificate
        // X500Principal.getName gives RFC 2253 form, e.g. "CN=Android,O=Google LLC", which
        // shortSubject shortens.
        leaf.subjectX500Principal.name
    } catch (_: CertificateException) {
        null
    }
    // The digest covers the whole DER encoding. Locale.ROOT keeps the hex lowercase the same in
    // every locale, so it can be compared with other lowercased digests.
    return CertInfo(sha256 = der.sha256().lowercase(Locale.ROOT), subject = subject)
}

/**
 * Classify [installing] relative to our own [ownPackage].
 * The system package installers count as [InstallerKind.FILE], the shell as [InstallerKind.ADB], our own package as
 * [InstallerKind.SELF] and anything else as [InstallerKind.STORE].
 */
fun installerKind(installing: String?, ownPackage: String): InstallerKind {
    // The checks run in order, so null and our own package are decided before the shell and
    // installer names.
    if (installing == null) return InstallerKind.UNKNOWN
    if (installing == ownPackage) return InstallerKind.SELF
    if (installing == "com.android.shell") return InstallerKind.ADB
    if (installing in PACKAGE_INSTALLERS) return InstallerKind.FILE
    return InstallerKind.STORE
}

/** A readable summary of an X.500 [subject] line (CN first, then O), e.g. "Android · Google LLC" instead of the raw CN=Android, O=Google LLC. */
fun shortSubject(subject: String): String {
    // Captures CN and O at the start or after a comma. A value runs to the next unescaped comma
    // and keeps escaped characters, and then the backslashes are removed. Example: "CN=Android,
    // O=Google\, LLC" gives CN "Android" and O "Google, LLC". OU does not match, and a later
    // duplicate key overwrites an earlier one.
    val byName: Map<String, String> = Regex("""(?:^|,)\s*(CN|O)=((?:\\.|[^,])*)""").findAll(subject)
        .associate { it.groupValues[1] to it.groupValues[2].replace("\\", "").trim() }
    // Empty and "unknown" values are dropped, and distinct removes a CN that equals O. If nothing
    // is left, the raw subject is returned, e.g. for "CN=Unknown, O=Unknown".
    return listOfNotNull(byName["CN"], byName["O"])
        .filter { it.isNotEmpty() && !it.equals("unknown", ignoreCase = true) }
        .distinct()
        .joinToString(" · ")
        .ifEmpty { subject }
}

/** Marketing release for an API level (30 becomes 11); unknown levels are shown as "API n". */
fun androidName(api: Int) = when (api) {
    // Up to API 32 the mapping is irregular (point releases, and both 31 and 32 for 12), so each
    // level is listed. Anything below 21 or above 99 falls to "API n".
    21 -> "5.0"
    22 -> "5.1"
    23 -> "6.0"
    24 -> "7.0"
    25 -> "7.1"
    26 -> "8.0"
    27 -> "8.1"
    28 -> "9"
    29 -> "10"
    30 -> "11"
    31 -> "12"
    32 -> "12L"
    in 33..99 -> (api - 20).toString() // Android 13 is API 33: linear mapping from here on.
    else -> "API $api"
}

/** Package name of the installer of [packageName], or `null` when it is not installed or may not be queried. */
fun installerOf(context: Context, packageName: String): String? =
    try {
        // Same install-source query as in readInstalledApp, reduced to the installing package
        // name.
        context.packageManager.getInstallSourceInfo(packageName).installingPackageName
    } catch (_: PackageManager.NameNotFoundException) {
        null
    } catch (_: SecurityException) {
        null
    }
