package de.dalbevik.myzel.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.DalbevikTheme
import de.dalbevik.design.theme.ThemeSettings
import de.dalbevik.design.theme.ThemeSettingsStore

/** Myzel's brand accent. */
val MyzelAccent = Color(0xFF0097A7)

/**
 * Counts descendants that paint their own opaque full-screen background. While the count is above
 * zero, the themed background behind the Surface is not drawn.
 */
val LocalBackgroundCover = staticCompositionLocalOf { BackgroundCover() }

/**
 * Material 3 theme driven by the shared theme settings. Settings load asynchronously, so nothing is
 * composed until the first values arrive.
 */
@Composable
fun MyzelTheme(content: @Composable () -> Unit) {
    // Previews cannot read the settings store, so they use default settings and always render.
    if (LocalInspectionMode.current) {
        ThemedSurface(ThemeSettings(), content)
        return
    }
    val context = LocalContext.current
    // Remembered so recomposition does not create a second store and restart collection.
    val store = remember { ThemeSettingsStore(context) }
    // Starting from the cached value lets the first frame compose without waiting for the store
    // when settings were loaded before.
    val settings by store.settings.collectAsStateWithLifecycle(store.cachedSettings)

    // Render nothing until settings are available.
    settings?.let { ThemedSurface(it, content) }
}

@Composable
fun ThemedSurface(settings: ThemeSettings, content: @Composable () -> Unit) {
    DalbevikTheme(settings, fallbackAccent = MyzelAccent) {
        // Remembered so the count survives recomposition; a new instance each pass would lose
        // registrations and redraw the backdrop.
        val cover = remember { BackgroundCover() }
        val background = LocalDesignColors.current.backgroundBrush()
        // Painted once for the whole app, unless a descendant covers it.
        Box(
            Modifier
                .fillMaxSize()
                .drawBehind { if (cover.count == 0) drawRect(background) },
            propagateMinConstraints = true,
        ) {
            // Every Surface below reads this cover, so a descendant that registers here suppresses
            // the backdrop drawn by the Box above; without the provider they would get the default
            // instance and never hide it.
            CompositionLocalProvider(LocalBackgroundCover provides cover) {
                // Transparent so the brush painted behind the Box shows through.
                Surface(
                    color = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    content = content,
                )
            }
        }
    }
}
