/*
 * Gives Coil the icon for a PackageName model. The Factory builds a LocalIconFetcher whose
 * fallback is a DownloadRequestFetcher for the model's iconDownloadRequest, or null when the model
 * has none. fetch asks the package manager first and hands over to the fallback only when the
 * package is not installed.
 */
package org.evvero.download

import android.content.Context
import android.content.pm.PackageManager
import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options
import org.evvero.download.coil.DownloadRequestFetcher

/**
 * Loads the icon of an installed app ([PackageName]) from the device; an app that is not installed
 * gets its icon from the repository.
 */
class LocalIconFetcher(
    private val context: Context,
    private val data: PackageName,
    private val fallback: Fetcher?,
) : Fetcher {
    override suspend fun fetch(): FetchResult? {
        val icon = try {
            context.packageManager.getApplicationIcon(data.packageName)
        } catch (_: PackageManager.NameNotFoundException) {
            // A package that is not installed and has no iconDownloadRequest has a null fallback,
            // so fetch returns null.
            return fallback?.fetch()
        }
        // isSampled is false because the drawable is the whole icon as the system gives it.
        return ImageFetchResult(icon.asImage(), false, DataSource.DISK)
    }

    class Factory(
        private val context: Context,
        private val downloadRequestFetcherFactory: DownloadRequestFetcher.Factory,
    ) : Fetcher.Factory<PackageName> {
        override fun create(data: PackageName, options: Options, imageLoader: ImageLoader): Fetcher =
            LocalIconFetcher(context, data, data.iconDownloadRequest?.let {
                // The fallback is built before fetch knows whether it is needed. Building it only
                // stores its arguments, so an installed app costs no network call.
                downloadRequestFetcherFactory.create(it, options, imageLoader)
            })
    }
}
