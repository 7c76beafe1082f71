/*
 * Drives the install manager end to end under Robolectric against a local repository server. Each
 * test publishes APK files, adds the repository, starts an install on a background scope, and then
 * plays the system's part by sending a status intent to the committed package-installer session's
 * receiver. The fields wire real settings, downloader, database, repository, history and
 * notification objects together by hand, and all of them share one IO scope that the teardown
 * cancels. An init block records every state emitted for the test package into a shared list, so
 * tests can check the order of states afterwards.
 */
package org.evvero.install

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.os.Build
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.diagnose.InstallErrorLog
import de.dalbevik.myzel.install.PrivilegedInstaller
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.evvero.CompatibilityChecker
import org.evvero.NotificationManager
import org.evvero.UpdateChecker
import org.evvero.database.AppVersion
import org.evvero.database.DbAppChecker
import org.evvero.appGraph
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.history.HistoryManager
import org.evvero.history.InstallEvent
import org.evvero.index.LocalRepoServer
import org.evvero.index.RepoManager
import org.evvero.index.v2.SignerV2
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdateInstaller
import org.evvero.updates.UpdatesManager
import org.evvero.utils.sha256
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppInstallTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * SupervisorJob keeps a failing install coroutine from cancelling the other coroutines on this
     * scope. The scope lives until stop cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Install history is switched on before the history manager below is built, so installs and
     * uninstalls produce the events that the tests assert on.
     */
    private val settings = SettingsManager(context).apply { useInstallHistory = true }
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    private val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())
    /**
     * The database comes from the application graph, while every other collaborator here is
     * constructed directly.
     */
    private val db = appGraph().db()
    private val compatibilityChecker = CompatibilityChecker(context)
    /**
     * The lambda marks each fetched version compatible or not by asking the compatibility checker
     * about its package manifest.
     */
    private val repoManager = RepoManager(context, db, downloaderFactory, http) { compatibilityChecker.isCompatible(it.packageManifest) }
    private val history = HistoryManager(context, settings)
    private val notifications = NotificationManager(context)
    /**
     * Two classes named SessionInstallManager meet here: the one from the de.dalbevik package
     * receives this package's one, together with a privileged installer, the settings and the
     * shared scope.
     */
    private val manager = AppInstallManager(
        context, downloaderFactory,
        de.dalbevik.myzel.install.SessionInstallManager(
            SessionInstallManager(context, scope, InstallBroadcastReceiverFactory()), PrivilegedInstaller(context), settings, scope,
        ),
        notifications, history, InstallIconResolver(context), scope,
    )
    /**
     * The update test waits on this cache until it sees the package installed through the shadow
     * package manager.
     */
    private val installedApps = InstalledAppsCache(context, scope)
    /**
     * The update installer is handed the same install manager and scope as the tests use.
     */
    private val updatesManager = UpdatesManager(
        context, DbAppChecker(db, UpdateChecker(compatibilityChecker)), settings, repoManager, installedApps,
        notifications, UpdateInstaller(context, db, repoManager, manager, scope), scope,
    )
    private val server = LocalRepoServer()
    /**
     * The collector started in init appends to this list, and the test thread reads it, so both
     * sides lock on the list.
     */
    private val seen = mutableListOf<InstallState>()

    init {
        // Dispatchers.Unconfined runs the collector on the thread that emits, so states are
        // recorded without waiting for another dispatcher. A state map without an entry for PKG
        // adds nothing.
        manager.appInstallStates.onEach { states -> states[PKG]?.let { synchronized(seen) { seen += it } } }
            .launchIn(CoroutineScope(Dispatchers.Unconfined))
    }

    /**
     * The scope is cancelled first, so any install that is still running stops before the server
     * is closed.
     */
    @After fun stop() {
        scope.cancel()
        server.close()
    }

    /** Publishes [apks] (name to size) in the local repository and adds it; returns the app's versions. */
    private fun addRepo(vararg apks: Pair<String, Int>): List<AppVersion> = runBlocking {
        // Each file holds the repeating byte pattern 0 to 250, so files of the same size have the
        // same contents and therefore the same hash.
        apks.forEach { (name, size) -> Files.write(server.folder.resolve("$name.apk"), ByteArray(size) { (it % 251).toByte() }) }
        server.publish(1000)
        // The preview is fetched from the server's address with its fingerprint as a query
        // parameter. The !! on the next line fails the test if adding the fetched repository
        // returns null.
        repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
        repoManager.addFetchedRepository()!!
        // The versions come back in the DAO's weight order. Tests that publish one APK take
        // single(), which throws if there is any other count.
        db.versionDao.getVersionsByWeight(PKG)
    }

    /**
     * The install runs on the shared scope, so the test thread stays free to complete the session
     * while the install is still waiting for its result.
     */
    private fun install(version: AppVersion): Deferred<Unit> = scope.async {
        val repo = repoManager.getRepository(version.repoId)
        // The app metadata is null when the database holds no app for this repository and package,
        // and it is passed on as it is.
        manager.install(PKG, db.getAppDao().getApp(version.repoId, PKG)?.metadata, version, null, repo, null, false)
    }

    /** Ends the committed session with [status] as the system would, and waits for the install to end. */
    private fun finish(install: Deferred<Unit>, status: Int, confirm: Intent? = null): InstallState {
        // The check throws, failing the test at once and printing the current states, if the
        // install ends before a session is committed. Otherwise the block keeps polling until a
        // committed session exists.
        val (id, receiver) = eventually { check(!install.isCompleted) { "ended: ${manager.appInstallStates.value}" }; committedSession(context) }
        // The intent carries the session id, the status and, when given, the confirmation intent
        // as EXTRA_INTENT, in the shape of the system's status callback.
        receiver.sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, confirm), null, null)
        // takeIf turns false into null, so eventually keeps polling until the deferred install
        // completes.
        eventually { install.isCompleted.takeIf { it } }
        return manager.appInstallStates.value[PKG]!!
    }

    /**
     * Puts a fake package with the given version and signer bytes into the shadow package manager,
     * then broadcasts PACKAGE_ADDED for it.
     */
    private fun installPackage(versionCode: Long, signer: ByteArray) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PKG
            longVersionCode = versionCode
            versionName = "$versionCode"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(signer))
            applicationInfo = ApplicationInfo().apply { packageName = PKG }
        })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:$PKG")))
    }

    @Test fun anAppFromTheLocalRepositoryIsDownloadedCheckedAndInstalledThroughASession() {
        // A 300000-byte APK is large enough that more than one Downloading state is expected. The
        // last Downloading state must report all 300000 bytes, and the first Installing state must
        // come after it.
        val version = addRepo("${PKG}_1" to 300_000).single()
        val state = finish(install(version), PackageInstaller.STATUS_SUCCESS)
        assertTrue(state is InstallState.Installed)
        val progress = synchronized(seen) { seen.filterIsInstance<InstallState.Downloading>() }
        assertTrue(progress.size > 1)
        assertEquals(300_000L, progress.last().bytesDownloaded)
        assertTrue(seen.indexOfFirst { it is InstallState.Installing } > seen.indexOf(progress.last()))
        // A successful install leaves exactly one InstallEvent in the history, carrying version
        // name "1".
        assertEquals("1", (history.events.value.single() as InstallEvent).versionName)
    }

    @Test fun anInstallThatTheSystemAsksTheUserAboutInstallsOnceConfirmed() {
        val version = addRepo("${PKG}_1" to 1000).single()
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // The first result is a pending user action with a confirmation intent, which ends this
        // install in UserConfirmationNeeded.
        val waiting = finish(install(version), PackageInstaller.STATUS_PENDING_USER_ACTION, confirm)
        val confirmation = waiting as InstallState.UserConfirmationNeeded
        // requestUserConfirmation starts the confirmation intent as an activity and stays
        // unfinished until a second session result arrives, which the following finish call
        // supplies.
        val confirming = scope.async { manager.requestUserConfirmation(PKG, confirmation) }
        assertEquals(confirm.action, eventually { shadowOf(context as android.app.Application).nextStartedActivity }.action)
        assertTrue(finish(confirming, PackageInstaller.STATUS_SUCCESS) is InstallState.Installed)
        assertEquals("1", (history.events.value.single() as InstallEvent).versionName)
    }

    /**
     * A success broadcast for the confirmation's session arrives before the check. The check then
     * reports Installed without starting any activity.
     */
    @Test fun aCheckTakesTheAnswerThatCameInAndAsksTheUserNothing() {
        val version = addRepo("${PKG}_1" to 1000).single()
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        val confirmation = finish(install(version), PackageInstaller.STATUS_PENDING_USER_ACTION, confirm) as InstallState.UserConfirmationNeeded
        context.sendBroadcast(Intent("org.evvero.install.ACTION_INSTALL").setPackage(context.packageName)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, confirmation.sessionId).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        // Idling the main looper delivers the broadcast before checkUserConfirmation runs.
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { manager.checkUserConfirmation(PKG, confirmation) }
        assertTrue(manager.appInstallStates.value[PKG] is InstallState.Installed)
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
        assertEquals("1", (history.events.value.single() as InstallEvent).versionName)
    }

    @Test fun aHashMismatchOrARefusedSessionEndsInAnErrorThatTheLogKeeps() {
        val version = addRepo("${PKG}_1" to 1000).single()
        // The published file is overwritten with zeros, so the download no longer matches the hash
        // in the index. The error must name SHA-256, no session may be committed, and the error
        // log keeps version 1 for the package.
        Files.write(server.folder.resolve("${PKG}_1.apk"), ByteArray(1000))
        runBlocking { install(version).await() }
        val error = manager.appInstallStates.value[PKG] as InstallState.Error
        assertTrue(error.msg!!.contains("SHA-256"))
        assertNull(committedSession(context))
        assertEquals("1", InstallErrorLog.get(context).get(PKG)!!.versionName)

        server.publish(1000)
        runBlocking { repoManager.fetchRepositoryPreview(server.address, null) }
        // The copied version expects the hash of the zeroed file, so the download passes its
        // check. The session is then refused with STATUS_FAILURE_CONFLICT.
        val state = finish(install(version.copy(file = version.file.copy(sha256 = sha256(ByteArray(1000))))),
            PackageInstaller.STATUS_FAILURE_CONFLICT)
        assertTrue(state is InstallState.Error)
        // Neither failure adds a history event.
        assertTrue(history.events.value.isEmpty())
    }

    @Test fun aVersionForANewerSdkOrAnotherSignerIsNotOffered() {
        val v1 = addRepo("${PKG}_1" to 100).single()
        // Version 1 is installed with signer bytes {1}. Version 2 needs an SDK above the device's,
        // and version 3 is signed with the hash of {2}, so no update is offered.
        installPackage(1, byteArrayOf(1))
        db.versionDao.insert(v1.copy(versionCode = 2, minSdkVersion = Build.VERSION.SDK_INT + 1, signer = SignerV2(listOf(sha256(byteArrayOf(1))))))
        db.versionDao.insert(v1.copy(versionCode = 3, signer = SignerV2(listOf(sha256(byteArrayOf(2))))))
        // Waits until the installed-apps cache lists the package before the update check reads it.
        eventually { installedApps.installedApps.value[PKG] }
        runBlocking { updatesManager.loadUpdates().join() }
        assertEquals(emptyList<Any>(), updatesManager.updates.value)

        // Version 4 has the same signer hash as the installed package and no raised SDK, so it
        // becomes the single update.
        db.versionDao.insert(v1.copy(versionCode = 4, signer = SignerV2(listOf(sha256(byteArrayOf(1))))))
        runBlocking { updatesManager.loadUpdates().join() }
        assertEquals(4L, updatesManager.updates.value!!.single().update.versionCode)
    }

    @Test fun cancellingADownloadStopsIt() {
        // A 20000000-byte APK keeps the download running long enough for a Downloading state to be
        // seen.
        val version = addRepo("${PKG}_1" to 20_000_000).single()
        // The collector cancels the install as soon as any Downloading state is emitted.
        manager.appInstallStates.onEach { if (it[PKG] is InstallState.Downloading) manager.cancel(PKG) }
            .launchIn(CoroutineScope(Dispatchers.Unconfined))
        // withTimeout fails the test if the cancelled install has not returned within 30 seconds.
        runBlocking { withTimeout(30_000) { install(version).await() } }
        assertNull(manager.appInstallStates.value[PKG])
        // After cancelling, the apks cache folder must be empty; list()!! fails if the folder does
        // not exist.
        assertTrue(File(context.cacheDir, "apks").list()!!.isEmpty())
        assertNull(committedSession(context))
    }

    @Test fun anUninstallIsRecordedInTheHistory() {
        // A cancelled uninstall result records nothing.
        manager.onUninstallResult(PKG, "A", ActivityResult(Activity.RESULT_CANCELED, null))
        assertTrue(history.events.value.isEmpty())
        // An OK result records one event for PKG named "A", and that event is not an InstallEvent.
        manager.onUninstallResult(PKG, "A", ActivityResult(Activity.RESULT_OK, null))
        val event = history.events.value.single()
        assertEquals(PKG to "A", event.packageName to event.name)
        assertTrue(event !is InstallEvent)
    }

    private companion object {
        /**
         * Also the stem of the APK file names, as in "org.example.a_1.apk".
         */
        const val PKG = "org.example.a"
    }
}
