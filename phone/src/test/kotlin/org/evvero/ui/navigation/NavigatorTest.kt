/*
 * Checks Navigator's back stack rules on a NavigationState. Navigating appends keys after the
 * Discover start entry, goBack pops entries and returns false once only Discover is left, and
 * replaceLast swaps the top entry.
 */
package org.evvero.ui.navigation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigatorTest {

    @Test
    fun eachTabKeepsItsStackAndBackLeadsToTheStartTab() {
        val state = NavigationState()
        val navigator = Navigator(state)
        navigator.navigate(NavigationKey.AppDetails("a"))
        navigator.navigate(NavigationKey.MyApps)
        navigator.navigate(NavigationKey.Settings)
        assertEquals(
            listOf(NavigationKey.Discover, NavigationKey.AppDetails("a"), NavigationKey.MyApps, NavigationKey.Settings),
            state.backStack,
        )
        assertTrue(navigator.goBack())
        assertTrue(navigator.goBack())
        assertEquals(NavigationKey.AppDetails("a"), navigator.last)
        // details beside details are swapped, not stacked
        navigator.replaceLast(NavigationKey.AppDetails("b"))
        assertEquals(listOf(NavigationKey.Discover, NavigationKey.AppDetails("b")), state.backStack)
        assertTrue(navigator.goBack())
        // With only Discover left, goBack returns false and the start entry stays on the stack.
        assertFalse(navigator.goBack())
        assertEquals(listOf<Any>(NavigationKey.Discover), state.backStack)
    }
}
