package org.evvero.download

import android.net.Uri
import java.io.File
import org.evvero.database.Repository
import org.evvero.index.v2.FileV2
import org.evvero.settings.SettingsManager

/** Makes the [Downloader] for one file of a repository. */
interface DownloaderFactory {
    /** [uri] is the file's address below the repository's own address; its mirrors are tried too. */
    fun create(repo: Repository, uri: Uri, indexFile: FileV2, destFile: File): Downloader
}

class DownloaderFactoryImpl(
    private val httpManager: HttpManager,
    private val settingsManager: SettingsManager,
    private val interceptor: DownloadRequestInterceptor,
) : DownloaderFactory {
    override fun create(repo: Repository, uri: Uri, indexFile: FileV2, destFile: File): Downloader {
        val request = indexFile.getImageModel(repo, settingsManager.proxyConfig) as DownloadRequest
        return Downloader(httpManager, request, destFile, interceptor)
    }
}
