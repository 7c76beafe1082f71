package org.evvero.install

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.install.PrivilegedInstaller
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.evvero.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionInstallTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val installer = de.dalbevik.myzel.install.SessionInstallManager(
        SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()),
        PrivilegedInstaller(context), SettingsManager(context), scope,
    )
    private val info = InstallStateWithInfo("A", "2.0", "1.0", 0, null)
    private val apk = File(context.cacheDir, "a.apk").apply { writeBytes(ByteArray(1000) { it.toByte() }) }

    /** Ends the committed session as the system would, and takes the install's outcome. */
    private fun finish(result: Deferred<InstallState>, status: Int): InstallState {
        val sender = eventually { check(!result.isCompleted) { "ended early: ${result.getCompleted()}" }; committedSession(context) }
        sender.second.sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sender.first)
            .putExtra(PackageInstaller.EXTRA_STATUS, status), null, null)
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { withTimeout(10_000) { result.await() } }
    }

    @Test fun aLocalApkIsInstalledThroughASession() {
        val state = finish(scope.async { installer.install(null, "org.a", info, apk) }, PackageInstaller.STATUS_SUCCESS)
        assertEquals(InstallState.Installed::class, state::class)
        assertEquals("2.0", state.versionName)
    }

    @Test fun aFailedSessionIsAnError() {
        val state = finish(scope.async { installer.install(null, "org.a", info, apk) }, PackageInstaller.STATUS_FAILURE_CONFLICT)
        assertTrue(state is InstallState.Error)
    }
}
