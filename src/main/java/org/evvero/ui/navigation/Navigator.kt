package org.evvero.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation3.runtime.NavKey

/**
 * One back stack per tab. The start tab's stack always stays below the current one, so going back
 * from another tab returns to the start.
 */
class NavigationState(
    val startRoute: NavKey = topLevelRoutes.first(),
) {
    var topLevelRoute: NavKey by mutableStateOf(startRoute)

    val backStacks: Map<NavKey, SnapshotStateList<NavKey>> =
        topLevelRoutes.associateWith { mutableStateListOf<NavKey>(it) }

    val stacksInUse: List<NavKey>
        get() = if (topLevelRoute == startRoute) listOf(startRoute) else listOf(startRoute, topLevelRoute)

    /** All keys shown, bottom to top. */
    val backStack: List<NavKey>
        get() = stacksInUse.flatMap { backStacks[it].orEmpty() }
}

/** Moves through [state]: tabs switch stacks, every other key goes on top of the current one. */
class Navigator(val state: NavigationState) {

    val last: NavKey?
        get() = state.backStack.lastOrNull()

    fun navigate(key: NavKey) {
        if (key in state.backStacks) {
            state.topLevelRoute = key
        } else {
            state.backStacks.getValue(state.topLevelRoute).add(key)
        }
    }

    /** Puts [key] in place of the top one; on a tab's root it is pushed instead. */
    fun replaceLast(key: NavKey) {
        val stack = state.backStacks.getValue(state.topLevelRoute)
        if (stack.size > 1) stack[stack.lastIndex] = key else stack.add(key)
    }

    /** Pops the top key, or leaves a tab's root for the start tab; false when nothing is left. */
    fun goBack(): Boolean {
        val stack = state.backStacks.getValue(state.topLevelRoute)
        when {
            stack.size > 1 -> stack.removeAt(stack.lastIndex)
            state.topLevelRoute != state.startRoute -> state.topLevelRoute = state.startRoute
            else -> return false
        }
        return true
    }
}
