package de.dalbevik.design.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * State holder for a section list: which sections are expanded, whether only one may be open at a time,
 * and persistence of the open state plus which section was last opened.
 */
class SectionState(
    initialOpen: String?,
    exclusive: Boolean,
    private val screenIds: MutableSet<String>,
    private val onRemember: (Set<String>, String?) -> Unit,
) {
    /**
     * The list order is the order of opening, so the last entry is the section opened most
     * recently.
     */
    private val open: SnapshotStateList<String> = mutableStateListOf<String>().also { list -> initialOpen?.let(list::add) }
    var isExclusive: Boolean by mutableStateOf(exclusive)

    fun isExpanded(id: String): Boolean = id in open

    fun toggle(id: String) {
        if (id in open) {
            open.remove(id)
        } else {
            // In exclusive mode, opening a section closes the others, so at most one stays open.
            if (isExclusive) open.clear()
            open.add(id)
        }
        save()
    }

    /** Expand every given id that is not open yet and persist the change. */
    fun expandAll(ids: Collection<String>) {
        // Ids that are already open are skipped so that none appears twice in the list.
        ids.filterNot { it in open }.forEach { open.add(it) }
        save()
    }

    fun areAllCollapsed(ids: Collection<String>): Boolean = ids.none { it in open }

    /** Collapse every id given and persist the change. */
    fun collapseAll(ids: Collection<String>) {
        open.removeAll(ids.toSet())
        save()
    }

    /** Adds an id to this screen's set of section ids. */
    internal fun register(id: String) {
        screenIds.add(id)
    }

    /** Switches exclusive mode; when it turns on with several sections open, only the last one stays open. */
    internal fun updateExclusive(exclusive: Boolean) {
        isExclusive = exclusive
        // When exclusive mode is switched on with three sections open, only the most recently
        // added one stays open. Nothing is saved here.
        if (exclusive && open.size > 1) open.retainAll(listOf(open.last()))
    }

    /** Saves the current open state and which section was last opened for this screen. */
    fun save() {
        // The ids are copied with toSet so later register calls do not change a set that has
        // already been handed over. An empty list saves null.
        onRemember(screenIds.toSet(), open.lastOrNull())
    }
}
