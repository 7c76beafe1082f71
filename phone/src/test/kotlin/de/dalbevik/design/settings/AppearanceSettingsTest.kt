/*
 * Shows AppearanceSettings inside MyzelTheme under Robolectric with native graphics. It checks
 * that picked options are written to ThemeSettingsStore and come back through the theme, that
 * sections open exclusively and collapse, and that a font import keeps a valid file and refuses a
 * broken one. Every composition of showScreen copies the theme's dark flag and background colour
 * into fields. The tests poll those fields with waitUntil, because a click reaches the theme only
 * after the store write and a recomposition. stored() reads the persisted settings synchronously
 * so they can be compared.
 */
package de.dalbevik.design.settings

import android.app.Application
import android.net.Uri
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.dalbevik.design.R
import de.dalbevik.design.theme.DarkWorld
import de.dalbevik.design.theme.Device
import de.dalbevik.design.theme.LocalIsDarkTheme
import de.dalbevik.design.theme.LocalThemeSettings
import de.dalbevik.design.theme.ThemeMode
import de.dalbevik.design.theme.ThemeSettings
import de.dalbevik.design.theme.ThemeSettingsStore
import de.dalbevik.myzel.ui.MyzelAccent
import de.dalbevik.myzel.ui.MyzelTheme
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.evvero.withComponentActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppearanceSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)
    private val store = ThemeSettingsStore(context)

    // The DataStore lives as long as the process, so each test starts from the defaults.
    @Before fun resetSettings() = runBlocking {
        store.update { ThemeSettings() }
        // A null open section starts every test with all sections closed, which
        // sectionsOpenAndClose relies on when it expects "Import font" to be absent at first.
        store.rememberOpenSection(APPEARANCE_SECTIONS, null)
    }

    private var dark = false
    private var background = Color.Unspecified

    // As the settings screen shows it: inside the phone's theme, which reads the stored settings.
    private fun showScreen() = compose.setContent {
        MyzelTheme {
            // This runs on every recomposition, so after a stored change these fields hold what
            // the theme currently shows, and waitUntil can observe them from the test.
            dark = LocalIsDarkTheme.current
            background = MaterialTheme.colorScheme.background
            AppearanceSettings(LocalThemeSettings.current, accentOptions = MyzelAccent)
        }
    }

    /**
     * Blocks until the settings flow yields its first value, which is what is persisted at that
     * moment.
     */
    private fun stored() = runBlocking { store.settings.first() }

    // tall enough that the opened section's rows stay in view
    @Config(qualifiers = "h900dp")
    @Test fun themeModeAndColourWorldAreStoredAndShownByTheTheme() {
        showScreen()
        compose.onNodeWithText("Theme").performClick()
        compose.onNodeWithText("DARK").performClick() // segment labels are upper case
        // The test waits up to 20 s for the theme to report dark before checking the stored mode,
        // so a passing test means both the store and the theme changed.
        compose.waitUntil(20_000) { dark }
        assertEquals(ThemeMode.DARK, stored().mode)

        compose.onNodeWithText("Colour worlds").performClick()
        // The "Graphite" row exists only once the colour-worlds section has expanded, so the test
        // waits for it before clicking.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Graphite").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Graphite").performClick()
        // The background turning into Device.Night shows that the theme reads the chosen dark
        // world back from the store.
        compose.waitUntil(20_000) { background == Device.Night }
        assertEquals(DarkWorld.GRAPHITE, stored().darkWorld)
    }

    @Test fun sectionsOpenAndClose() {
        showScreen()
        compose.onNodeWithText("Import font").assertDoesNotExist()
        compose.onNodeWithText("Font").performClick()
        compose.onNodeWithText("Import font").assertExists()
        // Sections are exclusive by default: opening another one closes the font section.
        compose.onNodeWithText("Theme").performClick()
        compose.onNodeWithText("Mode").assertExists()
        compose.onNodeWithText("Import font").assertDoesNotExist()
        compose.onNodeWithText("Collapse all").performClick()
        compose.onNodeWithText("Mode").assertDoesNotExist()
    }

    /**
     * Copies the raw font resource into the cache so the import reads a real font file through a
     * file Uri.
     */
    @Test fun importedFontIsKeptAndBrokenOneRefused() = runBlocking {
        val font = File(context.cacheDir, "geist.ttf")
        context.resources.openRawResource(R.font.geist).use { input -> font.outputStream().use(input::copyTo) }
        importFontSetting(context, Uri.fromFile(font), store)
        // The !! fails the test if the import stored no path.
        val path = stored().customFontPath!!
        assertTrue(File(path).isFile)

        val broken = File(context.cacheDir, "broken.ttf").apply { writeText("not a font") }
        // importFont answers null for a file whose content is not a font.
        assertNull(importFont(context, Uri.fromFile(broken)))
        importFontSetting(context, Uri.fromFile(broken), store)
        // A refused import leaves the earlier stored path unchanged.
        assertEquals(path, stored().customFontPath)
        // The font folder holds exactly one entry, the kept file, so nothing of the broken import
        // is left in it.
        assertEquals(listOf(File(path).name), store.fontFolder().list()!!.toList())
    }
}
