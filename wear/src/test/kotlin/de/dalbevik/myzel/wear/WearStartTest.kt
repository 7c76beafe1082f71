/*
 * Covers the watch app's process start, its Compose screen, its update receiver and its
 * KeyProvider under Robolectric. The compose rule launches MainActivity for every test, and
 * resetWatch clears the singleton state and stored keys first. Screen tests write
 * MyzelWearLink.stateFlow directly and check the rendered text. Key tests go through the content
 * provider's "setKey" call with a calling UID set by ShadowBinder, then check LinkKeyStore and
 * stateFlow.keyId.
 */
package de.dalbevik.myzel.wear

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.link.android.LinkKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import unnamed.LinkState
import unnamed.LinkStateKind
import unnamed.MyzelWearLink
import unnamed.PendingMessage

@RunWith(RobolectricTestRunner::class)
class WearStartTest {
    @get:Rule val screen = createAndroidComposeRule<MainActivity>()
    /**
     * Cast to WearApp so that onCreate can be run a second time as a process restart.
     */
    private val app: WearApp = ApplicationProvider.getApplicationContext()

    @Before fun setUp() = resetWatch()

    @Test fun processStartLoadsKeyAndLastPhoneAndAbandonsLeftoverSessions() {
        val key = pairWatch()
        // keyId is cleared after pairing, so the assertion below proves that onCreate reloads it
        // from LinkKeyStore.
        MyzelWearLink.stateFlow.value = MyzelWearLink.stateFlow.value.copy(keyId = null)
        // commit writes synchronously, so the values are stored before onCreate reads the "link"
        // preferences.
        app.getSharedPreferences("link", Context.MODE_PRIVATE).edit()
            .putString("last_phone", "Pixel 9").putLong("last_phone_at", 1234L).commit()
        val installer = app.packageManager.packageInstaller
        // A leftover install session, which onCreate must abandon, as checked by mySessions being
        // empty.
        installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))

        app.onCreate() // the process starting again

        val state = MyzelWearLink.stateFlow.value
        assertEquals(key.id, state.keyId)
        assertEquals("Pixel 9", state.lastPhone)
        assertEquals(1234L, state.lastPhoneAt)
        assertTrue(installer.mySessions.isEmpty())
    }

    @Test fun screenShowsTheLinkState() {
        // State is set directly, with no service running, so the screen renders from stateFlow
        // alone.
        MyzelWearLink.stateFlow.value = MyzelWearLink.stateFlow.value.copy(
            listening = true, keyId = "00112233aabbccdd", peerName = "Pixel 9",
            linkState = LinkState(LinkStateKind.RECEIVING, "Notes", 40), log = listOf("12:00 Verbunden: Pixel 9"),
        )
        screen.waitForIdle()
        screen.onNodeWithText("Wartet auf das Handy").assertExists()
        screen.onNodeWithText("Eingerichtet, Schlüssel 00112233aabbccdd").assertExists()
        screen.onNodeWithText("Verbunden mit Pixel 9").assertExists()
        // The name and the percentage come from LinkState("Notes", 40).
        screen.onNodeWithText("Empfange Notes 40 %").assertExists()
        screen.onNodeWithText("12:00 Verbunden: Pixel 9").assertExists()
    }

    @Test fun aConfirmationThatCameInTheBackgroundIsShownOnResume() {
        val dialog = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // STARTED but not RESUMED, so resumed is false and the pending message must wait.
        screen.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(MyzelWearLink.resumed)
        MyzelWearLink.stateFlow.value = MyzelWearLink.stateFlow.value.copy(pendingMessage = PendingMessage(7, "Notes", false, dialog))
        screen.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // On resume, the message's intent is launched and pendingMessage is cleared.
        assertEquals(dialog.action, shadowOf(app).nextStartedActivity.action)
        assertNull(MyzelWearLink.stateFlow.value.pendingMessage)
    }

    @Test fun updateReceiverRestartsTheLink() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT)
        // Drains the services already started, such as the one MainActivity requested, so the next
        // read sees only the receiver's start.
        while (shadowOf(app).nextStartedService != null) Unit
        UpdateReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(LinkService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(MyzelWearLink.stateFlow.value.log.first().endsWith("Myzel Wear aktualisiert"))
    }

    @Test fun keyProviderStoresTheKeyFromTheShellAndDropsOthers() {
        val old = pairWatch()
        // The shell's UID, which the provider must accept.
        ShadowBinder.setCallingUid(2000)
        val id = "0123456789abcdef"
        // The argument is "id:secret", with a 16-character lowercase hex id and 32 bytes written
        // as 64 lowercase hex characters.
        val reply = call("$id:${"0a".repeat(32)}")!!
        assertTrue(reply.getBoolean("ok"))
        assertEquals(listOf(id), LinkKeyStore.keyIds())
        assertEquals(id, MyzelWearLink.stateFlow.value.keyId)
        // Storing the new key removes the old one rather than adding beside it.
        assertNull(LinkKeyStore.get(old.id))
    }

    @Test fun keyProviderRefusesOtherCallersAndMalformedKeys() {
        // A UID other than shell or root must be refused with SecurityException.
        ShadowBinder.setCallingUid(10_123)
        assertThrows(SecurityException::class.java) { call("0123456789abcdef:${"0a".repeat(32)}") }
        // UID 0 passes the caller check, so the failures below come only from the argument format.
        ShadowBinder.setCallingUid(0)
        // The arguments are an uppercase secret, a 31-byte secret, an uppercase id and no colon,
        // and each must throw IllegalArgumentException.
        for (arg in listOf("0123456789abcdef:${"0A".repeat(32)}", "0123456789abcdef:${"0a".repeat(31)}", "0123456789ABCDEF:${"0a".repeat(32)}", "nocolon")) {
            assertThrows(arg, IllegalArgumentException::class.java) { call(arg) }
        }
        // None of the rejected calls may have stored a key.
        assertTrue(LinkKeyStore.keyIds().isEmpty())
    }

    /**
     * Registers a fresh provider under the authority and then calls it through contentResolver, so
     * the faked calling UID applies.
     */
    private fun call(arg: String) = Robolectric.setupContentProvider(KeyProvider::class.java, "de.dalbevik.myzel.wear.key")
        .let { app.contentResolver.call(Uri.parse("content://de.dalbevik.myzel.wear.key"), "setKey", arg, null) }
}
