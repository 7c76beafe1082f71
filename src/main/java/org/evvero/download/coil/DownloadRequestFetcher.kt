/*
 * Loads an image that a DownloadRequest names, for Coil. The Factory wraps each request in a
 * DownloadRequestFetcher. Its fetch reads the whole body through HttpManager.get into memory and
 * returns it as a network image source.
 */
package org.evvero.download.coil

import coil3.ImageLoader
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import org.evvero.download.DownloadRequest
import org.evvero.download.HttpManager

/** Loads an image that a [DownloadRequest] names from its repository, for Coil. */
class DownloadRequestFetcher(
    private val httpManager: HttpManager,
    private val request: DownloadRequest,
    private val options: Options,
) : Fetcher {
    /**
     * HttpManager.get blocks on the network, so it runs on the IO dispatcher. When every address
     * fails, the last IOException reaches Coil.
     */
    override suspend fun fetch(): FetchResult = withContext(Dispatchers.IO) {
        val buffer = Buffer()
        // The whole body is copied into the buffer before decoding, and the length argument is not
        // used.
        httpManager.get(request) { body, _ -> buffer.readFrom(body) }
        SourceFetchResult(ImageSource(buffer, options.fileSystem), null, DataSource.NETWORK)
    }

    class Factory(private val httpManager: HttpManager) : Fetcher.Factory<DownloadRequest> {
        override fun create(data: DownloadRequest, options: Options, imageLoader: ImageLoader): Fetcher =
            DownloadRequestFetcher(httpManager, data, options)
    }
}
