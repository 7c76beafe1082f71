/*
 * Checks that the Coil fetcher for a DownloadRequest reads a file from a repository mirror over
 * HTTP. A three-byte icon written into the local server's repo folder has to come back byte for
 * byte through an HttpManager that is built by hand from the settings and DNS pieces, not taken
 * from the app graph.
 */
package org.evvero.download

import android.app.Application
import coil3.ImageLoader
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.evvero.download.coil.DownloadRequestFetcher
import org.evvero.index.LocalRepoServer
import org.evvero.index.v2.FileV2
import org.evvero.settings.SettingsManager
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadRequestFetcherTest {
    @Test fun anIconComesFromTheRepository() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val settings = SettingsManager(context)
        val dns = DnsWithCache(settings, DnsCache(settings))
        val http = HttpManager(dns, FDroidMirrorParameterManager(context, settings, dns))
        LocalRepoServer().use { server ->
            val icon = byteArrayOf(1, 2, 3)
            Files.write(server.folder.resolve("icon.png"), icon)
            // The path is resolved against the mirror's repo address, so /icon.png names the file
            // just written into server.folder; FileV2 carries no hash or size here.
            val request = DownloadRequest(FileV2("/icon.png"), listOf(Mirror(server.address)), null)
            val result = DownloadRequestFetcher.Factory(http).create(request, Options(context), ImageLoader(context)).fetch()
            // The fetch result is expected to be a source result, whose whole stream is read and
            // compared.
            assertArrayEquals(icon, (result as SourceFetchResult).source.source().readByteArray())
        }
    }
}
