/*
 * Checks that WatchInstaller reports a failed download for the app it was asked to install. clock
 * publishes org.example.clock version 3 on a LocalRepoServer, adds that repository and registers
 * archive info for the APK path under cache/watch. It then returns the single stored version. The
 * test closes the server before installing and polls installer.states until the app's entry turns
 * Failed.
 */
package de.dalbevik.myzel.watch

import android.app.Application
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.evvero.GraphTestApp
import org.evvero.appGraph
import org.evvero.index.LocalRepoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class, shadows = [ShadowWatchDevice::class])
class WatchInstallerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val phone = PhoneParts(context)
    private val installer = appGraph().watchInstaller()
    /**
     * This runs while the test instance is built, so every test starts with a paired watch whose
     * peer answers the link.
     */
    private val peer = pairedWatch(context, appGraph().watchStore())
    private val server = LocalRepoServer()

    @After
    fun stop() = server.close()

    /** The clock app, version 3, from the local repository; the phone reads its package from the APK. */
    private fun clock() = phone.run {
        addRepository(server, "org.example.clock_3")
        // Robolectric returns this PackageInfo for that archive path, so the package and version 3
        // can be read without a real APK.
        shadowOf(context.packageManager).setPackageArchiveInfo(File(context.cacheDir, "watch/org.example.clock_3.apk").path,
            PackageInfo().apply { packageName = "org.example.clock"; longVersionCode = 3 })
        // single throws unless exactly one version of the clock is stored.
        db.versionDao.getVersionsByWeight("org.example.clock").single()
    }

    @Test
    fun aFailedDownloadIsReportedForTheApp() {
        val clock = clock()
        // Closing the server before install leaves the download nowhere to connect. The @After
        // close runs again afterwards.
        server.close()
        installer.install(clock)
        // loopUntil idles the main looper for at most 4000 rounds of 5 ms, then fails with "timed
        // out".
        loopUntil { installer.states.value["org.example.clock"] is WatchInstallState.Failed }
        assertEquals(WatchInstallProblem.DOWNLOAD, (installer.states.value["org.example.clock"] as WatchInstallState.Failed).problem)
        // Nothing reached the watch: the peer's app map stays empty.
        assertTrue(peer.apps.isEmpty())
    }
}
