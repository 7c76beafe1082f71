package de.dalbevik.design.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.LocalThemeSettings
import de.dalbevik.design.theme.ThemeSettingsStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Persists the section ids of one grouped screen plus the most recently opened section.
 */
private suspend fun saveOpenSection(
    store: ThemeSettingsStore,
    screenIds: Set<String>,
    lastOpen: String?,
) = store.rememberOpenSection(screenIds, lastOpen)


/** Where a row sits inside a grouped list; joined edges get the small inner radius. */
enum class RowPosition {
    SINGLE, FIRST, MIDDLE, LAST;

    val joinsAbove: Boolean get() = this == MIDDLE || this == LAST
    val joinsBelow: Boolean get() = this == FIRST || this == MIDDLE

    companion object {
        fun of(first: Boolean, last: Boolean): RowPosition = when {
            first && last -> SINGLE
            first -> FIRST
            last -> LAST
            else -> MIDDLE
        }
    }
}

/** The group radius on free edges, the inner radius on edges that join another row. */
@Composable
fun RowPosition.shape(): Shape {
    val shapes = LocalDesignShapes.current
    val top = if (joinsAbove) shapes.inner else shapes.group
    val bottom = if (joinsBelow) shapes.inner else shapes.group
    return RoundedCornerShape(top, top, bottom, bottom)
}

/**
 * The open sections of one screen with the section [ids]: the section last opened there is
 * opened again, "exclusive sections" follows the appearance setting, and every change is stored.
 */
@Composable
fun rememberSectionState(ids: Collection<String>): SectionState {
    val context = LocalContext.current
    val store = remember { ThemeSettingsStore(context) }
    val scope = rememberCoroutineScope()
    val exclusive = LocalThemeSettings.current.exclusiveSections
    val state = remember(store) {
        SectionState(null, exclusive, ids.toMutableSet()) { screenIds, lastOpen ->
            scope.launch { saveOpenSection(store, screenIds, lastOpen) }
        }
    }
    LaunchedEffect(state) {
        val open = store.openSections.first().firstOrNull { it in ids }
        if (open != null && !state.isExpanded(open)) state.toggle(open)
    }
    LaunchedEffect(exclusive) { state.updateExclusive(exclusive) }
    return state
}
