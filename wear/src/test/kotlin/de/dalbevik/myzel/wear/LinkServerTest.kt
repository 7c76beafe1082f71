/*
 * Drives the watch's link server from the phone's side over Robolectric's simulated Bluetooth
 * socket, covering pairing, refusals, app queries, offers, installs and uninstalls. Each test
 * resets the shared watch state, runs MyzelWearLink.handleConnection on its own thread and talks
 * to it through a LinkConnection or LinkClient. Install outcomes come back either from
 * Robolectric's package installer or from InstallReceiver being invoked directly. watchFault reads
 * the logged throwable that ended the watch thread, so a test can tell a clean bye from a failure.
 */
package de.dalbevik.myzel.wear

import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import de.dalbevik.myzel.link.AppState
import de.dalbevik.myzel.link.Auth
import de.dalbevik.myzel.link.AuthResult
import de.dalbevik.myzel.link.Hello
import de.dalbevik.myzel.link.Install
import de.dalbevik.myzel.link.InstallStatus
import de.dalbevik.myzel.link.LinkAuthException
import de.dalbevik.myzel.link.LinkClient
import de.dalbevik.myzel.link.LinkConnection
import de.dalbevik.myzel.link.LinkException
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.Offer
import de.dalbevik.myzel.link.OfferKind
import de.dalbevik.myzel.link.Ping
import de.dalbevik.myzel.link.Pong
import de.dalbevik.myzel.link.Result
import de.dalbevik.myzel.link.android.RfcommServer
import de.dalbevik.myzel.link.sha256Of
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.InstallRequest
import unnamed.Installs
import unnamed.MyzelWearLink

/** The watch serving a phone: MyzelWearLink.handleConnection on one end of a Bluetooth socket's pipes. */
@RunWith(RobolectricTestRunner::class)
class LinkServerTest {
    /**
     * Robolectric's application; its shadow grants permissions and its package manager is shadowed
     * in the tests.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs the LinkClient coroutines; it is cancelled in tearDown.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Reassigned by every connect, so watchFault and tearDown only see the latest connection's
     * thread.
     */
    private lateinit var watch: Thread
    /**
     * 5000 bytes where byte i is i mod 97, so byte 100 holds 3.
     */
    private val apk = ByteArray(5000) { (it % 97).toByte() }

    @Before fun setUp() {
        // Stored keys and watch state persist across tests unless cleared here.
        resetWatch()
        // Installs.requests is shared, and answerInstaller expects it to hold exactly one entry.
        Installs.requests.clear()
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT)
    }

    @After fun tearDown() {
        // Cancelling before the join stops client coroutines that might still be reading.
        scope.cancel()
        // A bounded join keeps a stuck watch thread from hanging the run; it does not fail the
        // test.
        if (::watch.isInitialized) watch.join(5_000)
    }

    /** Connects a phone; the watch serves it on its own thread. Returns the phone's end. */
    private fun connect(): LinkConnection {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val server = RfcommServer(adapter).serverSocket
        val socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"))
        // accept returns the socket that deviceConnected queued, so the watch thread does not
        // wait.
        watch = thread { MyzelWearLink.handleConnection(server.accept()) }
        // The phone reads what the watch wrote to its socket output and writes into what the
        // watch's socket reads.
        return LinkConnection(shadowOf(socket).outputStreamSink, shadowOf(socket).inputStreamFeeder) {}
    }

    private fun client() = LinkClient(connect(), scope)

    /** What ended the watch's side of the last connection: the warning logged before the status line. */
    private fun watchFault(): Throwable? {
        // Waits for handleConnection to return so its log entries are complete.
        watch.join(5_000)
        // Skips the final status line and returns the throwable of the entry before it, or null
        // when there is none or it carries no throwable.
        return ShadowLog.getLogsForTag("MyzelWear").dropLast(1).lastOrNull()?.throwable
    }

    /** The package installer's answer, through the status receiver that Installer handed to it. */
    private fun answerInstaller(status: Int) {
        // With FLAG_NO_CREATE, getBroadcast returns null unless Installer already made a matching
        // intent for that request code.
        val flags = PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        // singleOrNull gives null while there is no request, and also if there are several.
        fun receiver() = Installs.requests.keys.singleOrNull()
            ?.let { PendingIntent.getBroadcast(app, it, Intent(app, InstallReceiver::class.java), flags) }
        waitFor("the installer request") { receiver() != null }
        receiver()!!.send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, status))
        // Idling the main looper lets the broadcast reach InstallReceiver.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun servesAPairedPhone() = runBlocking {
        val key = pairWatch()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example"; longVersionCode = 12; versionName = "1.2"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example" }
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(byteArrayOf(1, 2, 3)))) }
        })
        shadowOf(app.packageManager).setInstallSourceInfo("org.example", "com.store", "com.store")
        val phone = client()

        // The lookup hands over the key only when asked for the paired key's id.
        val hello = phone.hello("Pixel 9", { if (it == key.id) key else null })
        assertEquals(MyzelWearLink.appSha256, hello.appSha256)
        assertTrue(phone.ping() > 0)
        assertEquals("Pixel 9", MyzelWearLink.stateFlow.value.lastPhone)
        // Installed apps report the SHA-256 of their signature bytes and installer; a missing one
        // gets false, 0 and empty values.
        assertEquals(
            listOf(
                AppState("org.example", true, 12, "1.2", listOf(sha256Of(ByteArrayInputStream(byteArrayOf(1, 2, 3)))), "com.store"),
                AppState("org.missing", false, 0, "", emptyList(), ""),
            ),
            phone.appStates(listOf("org.example", "org.missing")),
        )

        val sha = sha256Of(ByteArrayInputStream(apk))
        // The watch answers with the SHA-256 it computed, which must equal the one offered.
        val result = phone.offer(Offer(OfferKind.APK, "org.notes", 3, apk.size.toLong(), sha), ByteArrayInputStream(apk))
        assertTrue(result.ok)
        assertEquals(sha, result.sha256)
        waitFor("the install request") { Installs.requests.isNotEmpty() }
        // Robolectric's installer finishes a committed session at once, without a status: a failure
        waitFor("the installer's answer") { shadowOf(Looper.getMainLooper()).idle(); Installs.requests.isEmpty() }
        // With no message from the installer, the text is the status code followed by an empty
        // message.
        assertEquals(Install(InstallStatus.FAILURE, "${PackageInstaller.STATUS_FAILURE}: "), phone.nextInstall(5_000))

        phone.uninstall("org.example")
        // The uninstall needs an answer through the status receiver before the phone hears
        // SUCCESS.
        answerInstaller(PackageInstaller.STATUS_SUCCESS)
        assertEquals(Install(InstallStatus.SUCCESS, "without confirmation"), phone.nextInstall(5_000))

        phone.bye()
        assertEquals(null, watchFault())
        // A clean bye ends the connection and clears the peer name.
        assertEquals(null, MyzelWearLink.stateFlow.value.peerName)
    }

    @Test fun installOutcomesReachThePhoneAsInstallMessages() {
        val toPhone = PipedOutputStream()
        // The watch writes into toPhone and the phone reads it through a pipe with a 64 KiB
        // buffer.
        val phone = LinkConnection(PipedInputStream(toPhone, 65536), ByteArrayOutputStream()) {}
        val request = 41
        // Request 41 is registered by hand, so no installer session is involved.
        Installs.requests[request] = InstallRequest("Notes", false, LinkConnection(ByteArrayInputStream(ByteArray(0)), toPhone) {})
        fun receive(status: Int, extras: Intent = Intent()) = InstallReceiver().onReceive(
            app, extras.putExtra("de.dalbevik.myzel.wear.REQUEST", request).putExtra(PackageInstaller.EXTRA_STATUS, status),
        )
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        receive(PackageInstaller.STATUS_PENDING_USER_ACTION, Intent().putExtra(Intent.EXTRA_INTENT, Intent("android.content.pm.action.CONFIRM_INSTALL")))
        assertEquals(Install(InstallStatus.CONFIRM, "notification"), phone.receive())
        assertEquals(request, MyzelWearLink.stateFlow.value.pendingMessage?.id)
        // The test expects the confirmation notification under id 1000 plus the request number,
        // here 1041.
        assertTrue(notifications.getNotification(1000 + request) != null)

        receive(PackageInstaller.STATUS_SUCCESS)
        assertEquals(Install(InstallStatus.SUCCESS, "confirmed"), phone.receive())
        assertEquals(null, MyzelWearLink.stateFlow.value.pendingMessage)
        assertEquals(null, notifications.getNotification(1000 + request))
        // A final status removes the request from Installs.requests.
        assertTrue(Installs.requests.isEmpty())

        Installs.requests[request] = InstallRequest("Notes", true, LinkConnection(ByteArrayInputStream(ByteArray(0)), toPhone) {})
        receive(PackageInstaller.STATUS_FAILURE_STORAGE, Intent().putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space"))
        // The failure text is the status code, a colon and EXTRA_STATUS_MESSAGE.
        assertEquals(Install(InstallStatus.FAILURE, "${PackageInstaller.STATUS_FAILURE_STORAGE}: no space"), phone.receive())
        assertTrue(MyzelWearLink.stateFlow.value.log.first().endsWith("Entfernen fehlgeschlagen: Notes"))
    }

    @Test fun refusesAPhoneWithAnotherKey() {
        // Same key id but a fresh secret, so the proofs of the two sides disagree.
        val phoneKey = LinkKey(pairWatch().id, SecretKeySpec(LinkKey.generate().second, "HmacSHA256"))
        val phone = client()
        val refusal = assertThrows(LinkAuthException::class.java) { runBlocking { phone.hello("Pixel 9", { phoneKey }) } }
        assertEquals(LinkAuthException.Reason.KEY, refusal.reason)
        // The watch ends without a throwable because the refused phone closes with bye.
        assertEquals(null, watchFault()) // the phone said bye
    }

    @Test fun watchWithoutKeyIsRefusedAsNotSetUp() {
        val phone = client()
        // No key on either side, since resetWatch deleted the watch's keys and no pairing was
        // done.
        val refusal = assertThrows(LinkAuthException::class.java) { runBlocking { phone.hello("Pixel 9", { null }) } }
        assertEquals(LinkAuthException.Reason.NO_KEY, refusal.reason)
        assertEquals(null, watchFault())
    }

    @Test fun apkWithWrongHashIsNotInstalled() = runBlocking {
        val key = pairWatch()
        val phone = client()
        phone.hello("Pixel 9", { key })
        // Sixty-four zeros is valid hex but not the hash of the bytes sent.
        val result = phone.offer(Offer(OfferKind.APK, "org.notes", 3, apk.size.toLong(), "0".repeat(64)), ByteArrayInputStream(apk))
        assertFalse(result.ok)
        assertEquals(sha256Of(ByteArrayInputStream(apk)), result.sha256)
        // A working ping shows all 5000 bytes were consumed despite the mismatch.
        assertTrue(phone.ping() > 0) // still in step
        assertTrue(app.packageManager.packageInstaller.mySessions.isEmpty())
        assertTrue(MyzelWearLink.stateFlow.value.log.first().endsWith("SHA-256 stimmt nicht: org.notes"))
        phone.bye()
    }

    @Test fun refusesAPhoneWhoseProofIsWrong() {
        pairWatch()
        val phone = connect()
        // Raw messages skip LinkClient's handshake: version 5 and a 32-character nonce.
        phone.send(Hello(5, "Pixel 9", "0".repeat(32)))
        assertTrue((phone.receive() as Hello).proof.isNotEmpty())
        phone.send(Auth("0".repeat(64)))
        // A wrong Auth proof earns a negative AuthResult before the watch stops with
        // LinkAuthException.
        assertEquals(AuthResult(false, "Schlüssel stimmt nicht"), phone.receive())
        assertTrue(watchFault() is LinkAuthException)
        assertEquals(null, MyzelWearLink.stateFlow.value.lastPhone)
    }

    @Test fun refusesABadStart() {
        pairWatch()
        // A Ping before Hello, version 4, and a nonce that is not hex each have to end the watch's
        // thread.
        for (first in listOf(Ping(1), Hello(4, "Pixel 9", "0".repeat(32)), Hello(5, "Pixel 9", "not a nonce"))) {
            connect().send(first)
            assertTrue("$first", watchFault() is LinkAuthException)
        }
    }

    @Test fun offersThatAreNotInstalled() = runBlocking {
        val key = pairWatch()
        val phone = client()
        phone.hello("Pixel 9", { key })
        val sha = sha256Of(ByteArrayInputStream(apk))
        // A TEST offer is acknowledged without creating an install request.
        assertTrue(phone.offer(Offer(OfferKind.TEST, "test", 0, apk.size.toLong(), sha), ByteArrayInputStream(apk)).ok)
        val malformed = phone.offer(Offer(OfferKind.APK, "org.notes", 3, apk.size.toLong(), "XYZ"), ByteArrayInputStream(apk))
        // millis is copied from the answer since the time varies; the hash is that of the bytes
        // actually sent.
        assertEquals(Result(false, sha, malformed.millis, "Ungültiger SHA-256 im Angebot"), malformed)
        assertTrue(phone.ping() > 0) // the bytes were drained: still in step
        assertTrue(Installs.requests.isEmpty())
        assertEquals(null, MyzelWearLink.stateFlow.value.linkState)

        // An offer one byte past 512 MiB, 536870913 bytes, ends the connection instead of being
        // answered.
        phone.send(Offer(OfferKind.APK, "org.huge", 3, 512L * 1024 * 1024 + 1, sha))
        assertTrue(watchFault() is LinkException)
    }

    @Test fun uninstallOfItselfOrOfAMissingAppIsAnsweredAtOnce() = runBlocking {
        val key = pairWatch()
        val phone = client()
        phone.hello("Pixel 9", { key })
        phone.uninstall(app.packageName)
        // Uninstalling the watch app itself is refused without involving the installer.
        assertEquals(Install(InstallStatus.FAILURE, "Myzel Wear entfernt sich nicht selbst"), phone.nextInstall(5_000))
        phone.uninstall("org.missing")
        // A package that isn't installed counts as already removed.
        assertEquals(Install(InstallStatus.SUCCESS, "not installed"), phone.nextInstall(5_000))
        phone.bye()
    }
}
