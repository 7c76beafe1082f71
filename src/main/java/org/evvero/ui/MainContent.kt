/*
 * Builds the app's top-level screen: it applies the theme with the model's dynamic colour setting,
 * then shows the navigation entries inside a shared-transition layout and a hint overlay. Entries
 * are arranged by a list-detail scene strategy. A responsive decorator adds a bottom bar overlay
 * and a navigation rail. An onboarding hint is anchored to the whole navigation display and is
 * shown when the model asks for it. Closing the hint reports back through onOnboardingDone, and
 * all navigation leaves through onNavigate and onBack.
 */
package org.evvero.ui

import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.material3.adaptive.layout.PaneScaffoldDirective
import androidx.compose.material3.adaptive.navigation3.rememberListDetailSceneStrategy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavKey
import com.belnonor.compose.hints.hintAnchor
import com.belnonor.compose.hints.rememberHintAnchorState
import com.belnonor.compose.hints.rememberHintController
import de.dalbevik.myzel.ui.compat.HintOverlayContainer
import de.dalbevik.myzel.ui.nav.BottomBar
import de.dalbevik.myzel.ui.nav.NavDisplay
import de.dalbevik.myzel.ui.nav.NavigationRail
import de.dalbevik.myzel.ui.nav.rememberResponsiveNavigationSceneDecoratorStrategy
import de.dalbevik.myzel.ui.nav.topLevelSwipe

/**
 * key is the current top-level destination, used to highlight it in both the bottom bar and the
 * rail and as the starting point for tab swipes.
 */
@Composable
fun MainContent(
    model: MainModel,
    list: List<NavEntry<NavKey>>,
    directive: PaneScaffoldDirective,
    isExpanded: Boolean,
    showBottomBar: Boolean,
    key: NavKey,
    onOnboardingDone: () -> Unit,
    onNavigate: (NavKey) -> Unit,
    onBack: () -> Unit
) {
    FDroidContent(dynamicColors = model.dynamicColors) {
        // Pane layout decisions come entirely from the directive the caller passes in.
        val listDetailStrategy = rememberListDetailSceneStrategy<NavKey>(
            directive = directive
        )
        // This layout's scope is handed to the decorator strategy below as sharedTransitionScope.
        SharedTransitionLayout {
            HintOverlayContainer {
                val controller = rememberHintController()
                // Keyed on controller and onOnboardingDone, so the same lambda is reused across
                // recompositions until one of them changes.
                val onDismiss = remember(controller, onOnboardingDone) {
                    {
                        // The hint is closed first and the caller is told afterwards.
                        controller.dismiss()
                        onOnboardingDone()
                    }
                }
                // The hint's content calls onDismiss when it leaves composition, so closing the
                // hint also reaches onOnboardingDone.
                val hint = getMainOnboardingHint(onDismiss = onDismiss, onNavigate = onNavigate)
                val anchorState = rememberHintAnchorState(hint)
                // shows the onboarding hint whenever the model asks for it
                LaunchedEffect(model.showOnboarding) {
                    // The effect restarts each time showOnboarding changes, but only a change to
                    // true acts; a change to false leaves hiding to dismissal.
                    if (model.showOnboarding) controller.show(anchorState)
                }
                // The decorator is enabled only when isExpanded is true, and the bottom bar
                // appears only when showBottomBar is also true.
                NavDisplay(
                    entries = list,
                    sceneStrategies = listOf(listDetailStrategy),
                    sceneDecoratorStrategies = listOf(
                        rememberResponsiveNavigationSceneDecoratorStrategy(
                            enabled = isExpanded,
                            overlay = {
                                if (showBottomBar) BottomBar(
                                    model = model,
                                    key = key,
                                    onClickNavigation = onNavigate
                                )
                            },
                            content = {
                                // The rail counts the repositories with errors itself.
                                NavigationRail(
                                    numReposWithErrors = 0,
                                    isBigScreen = isExpanded,
                                    currentKey = key,
                                    onClickNavigation = onNavigate
                                )
                            },
                            sharedTransitionScope = this@SharedTransitionLayout
                        ),
                    ),
                    onBack = onBack,
                    // A horizontal swipe on a tab's root moves to the neighbouring tab.
                    modifier = Modifier.hintAnchor(anchorState).topLevelSwipe(key, showBottomBar, onNavigate)
                )
            }
        }
    }
}
