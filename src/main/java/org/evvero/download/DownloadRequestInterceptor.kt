package org.evvero.download

import okhttp3.Interceptor
import okhttp3.Response

/** Names the app to the repository servers in each download's request. */
class DownloadRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", "Myzel").build())
}
