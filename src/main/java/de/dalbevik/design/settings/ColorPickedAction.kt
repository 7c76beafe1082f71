package de.dalbevik.design.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import de.dalbevik.design.theme.ThemeSettings
import de.dalbevik.design.theme.ThemeSettingsStore
import kotlinx.coroutines.CoroutineScope

/**
 * Handles a picked colour: closes the picker and stores the colour as the
 * custom colour, first in the saved colours.
 */
internal class ColorPickedAction(
    private val showColorPicker: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val store: ThemeSettingsStore,
) : (Color) -> Unit {
    /**
     * The picker is hidden before the settings update is launched, so it closes even if the update
     * runs later or fails.
     */
    override fun invoke(color: Color) {
        setShowColorPicker(showColorPicker, false)
        updateThemeSettings(scope, store) { it.withPickedColor(color) }
    }
}

/** The picked colour as custom colour, moved to the front of the saved colours, keeping at most 12. */
private fun ThemeSettings.withPickedColor(color: Color) = copy(
    customAccent = color,
    savedColors = (listOf(color) + savedColors.filterNot { it == color }).take(12),
)
