/*
 * Checks that HistoryManager records events only while useInstallHistory is on, and that a manager
 * made later reads back what an earlier one appended, newest first.
 */
package org.evvero.history

import androidx.test.core.app.ApplicationProvider
import org.evvero.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val settings = SettingsManager(context)

    @Test fun anInstallIsRecordedWhileTheHistoryIsKept() {
        settings.useInstallHistory = true
        HistoryManager(context, settings).apply {
            append(InstallEvent("org.a", "A", 10, "2.0", "1.0"))
            append(HistoryEvent("org.b", null, 20, "3.0"))
        }
        // A second manager on the same context reads what the first stored: org.b, appended last,
        // comes first, with its null name kept, and org.a keeps its old version name.
        val events = HistoryManager(context, settings).events.value
        assertEquals(listOf("org.b", "org.a"), events.map { it.packageName })
        assertEquals("1.0", (events[1] as InstallEvent).oldVersionName)
        assertEquals(null, events[0].name)
    }

    @Test fun nothingIsRecordedWhileTheHistoryIsOff() {
        // useInstallHistory is left at its default here, and the append records no event.
        HistoryManager(context, settings).append(InstallEvent("org.a", "A", 10, "2.0", null))
        assertEquals(0, HistoryManager(context, settings).events.value.size)
    }
}
