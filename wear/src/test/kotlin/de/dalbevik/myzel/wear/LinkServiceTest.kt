/*
 * Exercises LinkService under Robolectric, with the Bluetooth adapter and the BLUETOOTH_CONNECT
 * permission controlled through shadows. Each test starts the service with create().startCommand
 * and then reads the shared MyzelWearLink singleton: stateFlow, linkJob and rfcommServer. Link
 * work finishes after startCommand returns, so waitFor polls the state until the expected log line
 * or problem appears.
 */
package de.dalbevik.myzel.wear

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import unnamed.ListenProblem
import unnamed.MyzelWearLink

@RunWith(RobolectricTestRunner::class)
class LinkServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use reads the latest snapshot of stateFlow.
     */
    private val state get() = MyzelWearLink.stateFlow.value

    @Before fun setUp() {
        // The singleton outlives each test, so resetWatch clears the previous test's job, state
        // and keys before the permission is granted.
        resetWatch()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun bluetooth(on: Boolean) = shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(on)

    @Test fun runsInTheForegroundListensAndStopsCleanly() {
        bluetooth(true)
        val service = Robolectric.buildService(LinkService::class.java).create().startCommand(0, 1)
        // The service must have called startForeground with notification id 1.
        assertEquals(1, shadowOf(service.get()).lastForegroundNotificationId)
        waitFor("the listener") { state.log.isNotEmpty() }
        assertTrue(state.running && state.listening)
        assertTrue(MyzelWearLink.rfcommServer != null)
        assertTrue(state.log.single().endsWith("Wartet auf das Handy"))

        // Captured before destroy, because destroy must set linkJob back to null, as asserted
        // below.
        val link = MyzelWearLink.linkJob!!
        service.destroy()
        assertTrue(link.isCancelled)
        assertNull(MyzelWearLink.linkJob)
        assertFalse(state.running || state.listening)
    }

    @Test fun withoutPermissionItReportsTheProblemAndDoesNotListen() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        Robolectric.buildService(LinkService::class.java).create().startCommand(0, 1)
        // No waitFor here, because the problem must already be set when startCommand returns, and
        // no link job may have been started.
        assertEquals(ListenProblem.NO_PERMISSION, state.problem)
        assertNull(MyzelWearLink.linkJob)
    }

    @Test fun bluetoothOffIsReportedOnceWhileItIsPolled() {
        bluetooth(false)
        val service = Robolectric.buildService(LinkService::class.java).create().startCommand(0, 1)
        waitFor("the report") { state.problem == ListenProblem.BLUETOOTH_OFF }
        // The adapter stays off and keeps being polled, yet exactly one matching log line may
        // exist, so repeated polls add no duplicates.
        assertEquals(1, state.log.count { it.endsWith("Bluetooth ist aus") })
        assertTrue(MyzelWearLink.linkJob!!.isActive)
        // Cancels the still-polling job.
        service.destroy()
    }

    @Test fun withoutBluetoothTheServiceStopsItself() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val service = Robolectric.buildService(LinkService::class.java).create().startCommand(0, 1)
        // the link job's end reaches the main thread, which stops the service
        waitFor("the service to stop itself") {
            // Robolectric's main looper runs posted work only when idled, so each poll drains it
            // before checking.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(service.get()).isStoppedBySelf
        }
        // An adapter that is not supported at all is reported as BLUETOOTH_OFF too.
        assertEquals(ListenProblem.BLUETOOTH_OFF, state.problem)
        service.destroy()
    }
}
