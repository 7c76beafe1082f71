/*
 * Supplies a watch companion APK, either copied once from the app's assets into cacheDir/watch or
 * downloaded from an index version. bundled() remembers its outcome in bundledLoaded and
 * bundledCache, so later calls return the first result. latest() picks a version from the local
 * index, and download() fetches it into the same directory, keeping it only if its package name
 * and signer digests match this app's ownSigners. discard() deletes only downloaded files, so the
 * cached bundled copy stays valid.
 */
package de.dalbevik.myzel.watch

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.asFlow
import de.dalbevik.myzel.link.sha256Of
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import org.evvero.database.AppVersion
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloaderFactory
import org.evvero.download.getUri
import org.evvero.index.RepoManager
import org.evvero.utils.sha256

/**
 * Liefert die APK von Myzel Wear: als Beilage aus den Assets oder
 * über den lokalen F-Droid-Index heruntergeladen.
 */
class MyzelWearSource(
    private val context: Context,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val downloaderFactory: DownloaderFactory,
) {
    private val log = KotlinLogging.logger {}

    /** SHA-256 der Signaturzertifikate dieser App. */
    val ownSigners: Set<String> by lazy {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val signers = info.signingInfo?.apkContentsSigners ?: emptyArray()
        // Each signing certificate becomes one SHA-256 string. With no signing info the set is
        // empty, and then every signer check against it fails.
        signers.mapTo(HashSet()) { sha256(it.toByteArray()) }
    }

    /**
     * The getter builds a new File and calls mkdirs on every access, so the directory exists
     * before each write.
     */
    private val dir: File get() = File(context.cacheDir, "watch").also { it.mkdirs() }
    private var bundledCache: WearApk? = null
    private var bundledLoaded = false

    /**
     * Kopiert die beigelegte APK aus den Assets in den Cache.
     * Das Ergebnis wird nur beim ersten Aufruf ermittelt.
     */
    suspend fun bundled(): WearApk? = withContext(Dispatchers.IO) {
        if (!bundledLoaded) {
            // The flag is set before copying, so a missing asset or an IO error is not retried and
            // later calls return null.
            bundledLoaded = true
            try {
                val target = File(dir, "myzel-wear.apk")
                context.assets.open("myzel-wear.apk").use { input ->
                    target.outputStream().use { input.copyTo(it) }
                }
                // If the copied file cannot be parsed as an archive, info is null and bundledCache
                // stays null.
                val info = context.packageManager.getPackageArchiveInfo(target.path, 0)
                bundledCache = info?.let {
                    WearApk(
                        file = target,
                        packageName = it.packageName,
                        versionCode = PackageInfoCompat.getLongVersionCode(it),
                        sha256 = FileInputStream(target).use { fis -> sha256Of(fis) },
                        bundled = true,
                    )
                }
            } catch (_: FileNotFoundException) {
                // Keine Beilage vorhanden.
            } catch (e: IOException) {
                log.warn(e) { "Beilage Myzel Wear" }
            }
        }
        bundledCache
    }

    /** Wat lätst in dat Index? */
    suspend fun latest(sdk: Int): AppVersion? = withContext(Dispatchers.IO) {
        // first() takes the current list from the LiveData-backed flow. newestWear keeps watch
        // entries that fit sdk and have a signer digest in ownSigners, then returns the highest
        // versionCode.
        db.versionDao.getAppVersions(context.packageName).asFlow().first().newestWear(ownSigners, sdk)
    }

    /**
     * Lädt die angegebene Version herunter und prüft Paketname und Signatur
     * gegen diese App.
     */
    suspend fun download(
        version: AppVersion,
        onProgress: (Float) -> Unit = {},
    ): WearApk = withContext(Dispatchers.IO) {
        val repo = repoManager.getRepository(version.repoId)
            ?: throw WearApkException("Paketquelle ${version.repoId} fehlt")
        // The file name comes from the expected hash, so the same version always maps to the same
        // cache path.
        val name = "${version.file.sha256}.apk"
        val target = File(dir, name)
        try {
            val download = downloaderFactory.create(
                repo,
                repo.address.getUri(version.file),
                version.file,
                target,
            )
            // Progress is reported only when the total is known. For example, 512 of 2048 bytes
            // gives 0.25.
            download.setListener { bytesRead, totalBytes ->
                if (totalBytes > 0) onProgress(bytesRead.toFloat() / totalBytes)
            }
            download.download()
        } catch (e: CancellationException) {
            // The partial file is removed and the cancellation is rethrown unwrapped, so coroutine
            // cancellation still propagates.
            target.delete()
            throw e
        } catch (e: Exception) {
            // Every other failure deletes the partial file and is wrapped in WearApkException.
            target.delete()
            throw WearApkException("Download: ${e.message}", e)
        }

        // Paketname und Signatur müssen zu dieser App passen.
        val info = context.packageManager.getPackageArchiveInfo(
            target.path, PackageManager.GET_SIGNING_CERTIFICATES
        )
        val sigInfo = info?.signingInfo
        val signers = (sigInfo?.apkContentsSigners ?: emptyArray()).map {
            sha256(it.toByteArray())
        }
        // At least one signer digest of the APK must be in ownSigners. A null info fails this
        // check.
        if (info == null || info.packageName != context.packageName || signers.none { it in ownSigners }) {
            target.delete()
            throw WearApkException("Falsches Paket oder andere Signatur: ${info?.packageName}")
        }
        // The hash is recomputed from the file on disk.
        WearApk(
            file = target,
            packageName = info.packageName,
            versionCode = PackageInfoCompat.getLongVersionCode(info),
            sha256 = FileInputStream(target).use { sha256Of(it) },
            bundled = false,
        )
    }

    /** Temporäre Paketen wegpacken. De vun't Bundle bliwen liggen. */
    fun discard(apk: WearApk) {
        // A bundled file is kept because bundledCache still refers to it.
        if (!apk.bundled) apk.file.delete()
    }
}
