/*
 * Builds and hosts the app's top-level tab pages. toEntries decorates every navigation back stack
 * and picks out each stack's root entry as that tab's page. TopLevelPages places those pages in
 * one row, shifting each one by its distance from the current tab plus TopLevelSwipe.offset.
 * TopLevelPage composes inactive pages late and in a staggered order. It also gives each page its
 * own back-event dispatcher, active flag and pill inset.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.evvero.ui.navigation.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import androidx.navigationevent.compose.rememberNavigationEventDispatcherOwner
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.designBackground
import de.dalbevik.myzel.ui.LocalBackgroundCover
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.delay
import org.evvero.ui.navigation.NavigationState
import org.evvero.ui.navigation.topLevelRoutes
import kotlin.math.abs

/**
 * Null unless a TopLevelPagesState is provided higher in the tree, so readers must handle its
 * absence.
 */
val LocalTopLevelPages: ProvidableCompositionLocal<TopLevelPagesState?> = staticCompositionLocalOf { null }

/**
 * Defaults to true, so content shown outside TopLevelPage behaves as if it were the active page.
 */
val LocalTopLevelPageActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

/** The entries of the stacks in use, the root page of each top-level stack, and the current tab. */
class TopLevelNavEntries(
    val entries: List<NavEntry<NavKey>>,
    val pages: Map<NavKey, NavEntry<NavKey>>,
    val current: NavKey,
) {
    val pageKeys: Set<Any> get() = pages.keys
}

/**
 * Decorates every back stack and collects the root entry of each stack as its top-level page,
 * plus the entries of all stacks in use.
 */
@Composable
fun NavigationState.toEntries(
    entryProvider: (NavKey) -> NavEntry<NavKey>,
): TopLevelNavEntries {
    // Each stack is decorated with saveable-state and ViewModel-store decorators, so every entry
    // keeps its saved UI state and its own ViewModels.
    val decoratedEntries = backStacks.mapValues { (_, stack) ->
        rememberDecoratedNavEntries(
            stack,
            listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator(),
            ),
            entryProvider,
        )
    }
    // A stack only provides a page if its first entry is the stack's own root.
    val pages = decoratedEntries.mapNotNull { (key, stackEntries) ->
        stackEntries.firstOrNull()
            ?.takeIf { it.contentKey == key.toString() }
            ?.let { key to it }
    }.toMap()
    // Follows the order of stacksInUse, and a stack missing from the map adds nothing.
    val entries = stacksInUse.flatMap { decoratedEntries[it].orEmpty() }
    return TopLevelNavEntries(entries, pages, topLevelRoute)
}

/** Hosts all top-level pages side by side, each shifted by its distance from the current tab. */
@Composable
fun TopLevelPages(
    state: TopLevelPagesState,
    entries: TopLevelNavEntries,
    host: PillHost,
) {
    // Called on every composition, so the state always holds the keys of the pages built here.
    state.pageKeys = entries.pageKeys

    // Read inside the pages' graphics layers, so a tab change doesn't recompose every page.
    val currentIndex = rememberUpdatedState(topLevelRoutes.indexOf(entries.current))

    // The cover is drawn before the pages' Box, so it sits beneath them.
    Cover(state)

    // Pages get a bottom inset only while the pill host is shown, and zero otherwise.
    val bottomInset = if (host.isShown) PillInset else 0.dp

    // This surface is the source the pill host's haze samples from.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = if (state.isVisible) 1f else 0f }
            .hazeSource(host.hazeState)
            .designBackground(LocalDesignColors.current)
            .nestedScroll(host.nestedScrollConnection),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each page is keyed by its route so its state stays with it.
        topLevelRoutes.forEachIndexed { i, route ->
            val entry = entries.pages[route] ?: return@forEachIndexed
            key(route) {
                // Routes with no page entry are skipped, but each page keeps its index in
                // topLevelRoutes, so the offsets still match tab positions.
                TopLevelPage(
                    entry = entry,
                    index = i,
                    currentIndex = currentIndex,
                    state = state,
                    active = i == currentIndex.value,
                    pillInset = bottomInset,
                )
            }
        }
    }
}

/**
 * Composes one page only once it is needed and places it horizontally in its graphics layer. It
 * releases focus and the keyboard when the page becomes inactive.
 */
@Composable
fun TopLevelPage(
    entry: NavEntry<NavKey>,
    index: Int,
    currentIndex: State<Int>,
    state: TopLevelPagesState,
    active: Boolean,
    pillInset: Dp,
) {
    // `true` once this page has been composed at least once.
    var composed by remember { mutableStateOf(active) }

    // Inactive pages are composed lazily, staggered by their index, so they don't all compose
    // at once.
    LaunchedEffect(active) {
        // An inactive page first waits 800 ms plus 300 ms per index, so index 2 waits 1400 ms. If
        // the page becomes active during the wait, the effect restarts and skips the delay.
        if (!active && !composed) {
            delay(800L + index * 300L)
        }
        composed = true
    }
    // Until then nothing is composed, so the focus and dispatcher setup below don't run either.
    if (!composed && !active) return

    // Release focus and hide the keyboard once this page is no longer active.
    var hasFocus by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Focus is cleared only if this page held it, so a hidden page doesn't keep the keyboard open.
    LaunchedEffect(active) {
        if (!active && hasFocus) {
            focusManager.clearFocus(force = true)
            keyboard?.hide()
        }
    }
    // Passing active ties the dispatcher's enabled state to whether this page is the current one.
    val dispatcher = rememberNavigationEventDispatcherOwner(active)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // Pages outside the viewport, or while hidden, are parked off-screen and transparent.
                val relative = index - currentIndex.value
                // With width 1000, index 2, current tab 1 and swipe offset -300, x is 700. That is
                // inside the width, so the page is painted. Index 3 gives 1700 and is parked.
                val x = relative * size.width + TopLevelSwipe.offset
                val painting = state.isVisible && abs(x) < size.width
                // Parked pages are moved four widths to the left and made fully transparent.
                translationX = if (painting) x else size.width * -4f
                alpha = if (painting) 1f else 0f
            }
            .onFocusChanged { hasFocus = it.hasFocus }
            .focusGroup(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each page gets its own back event dispatcher, enabled only while the page is active.
        CompositionLocalProvider(
            LocalNavigationEventDispatcherOwner provides dispatcher,
            LocalBottomPillInset provides pillInset,
            LocalTopLevelPageActive provides active,
        ) {
            // The entry's content sees the providers above, not the ones from the outer host.
            entry.Content()
        }
    }
}

/** Draws the theme's background cover, driven by the pages' visibility. */
@Composable
internal fun Cover(state: TopLevelPagesState) {
    // The cover is told whether the pages are visible, the same flag that sets the pages' alpha.
    LocalBackgroundCover.current.Covering(state.isVisible)
}
