package org.evvero.download

import java.io.IOException
import java.io.InputStream
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import mu.KotlinLogging

/**
 * Fetches the files of repositories over HTTP, through the request's proxy and with host names
 * resolved by [dns]. A request tries its addresses in the order [mirrorParameterManager] gives,
 * until one answers.
 */
class HttpManager(
    private val dns: DnsWithCache,
    private val mirrorParameterManager: FDroidMirrorParameterManager,
) {
    private val log = KotlinLogging.logger {}
    private val client = OkHttpClient.Builder().dns(dns).build()

    /** Runs [read] on the body of [request]'s file and its length (-1 when unknown). */
    fun <T> get(
        request: DownloadRequest,
        interceptor: Interceptor? = null,
        read: (body: InputStream, totalBytes: Long) -> T,
    ): T {
        val http = client.newBuilder().proxy(request.proxy)
            .apply { if (interceptor != null) addInterceptor(interceptor) }.build()
        var error: IOException = IOException("no address for ${request.indexFile.name}")
        for (mirror in mirrorParameterManager.orderMirrors(request.mirrors)) {
            val url = mirror.getUrl(request.indexFile.name).toHttpUrlOrNull()
            if (url == null) {
                error = IOException("no web address: ${mirror.baseUrl}")
                continue
            }
            val builder = Request.Builder().url(url)
            if (request.username != null && request.password != null) {
                builder.header("Authorization", Credentials.basic(request.username, request.password))
            }
            try {
                http.newCall(builder.build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} from ${mirror.baseUrl}")
                    val body = response.body ?: throw IOException("no body from ${mirror.baseUrl}")
                    return body.byteStream().use { read(it, body.contentLength()) }
                }
            } catch (e: IOException) {
                log.warn { "Download from ${mirror.baseUrl} failed: $e" }
                error = e
            }
        }
        throw error
    }
}
