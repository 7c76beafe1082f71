/*
 * Wraps a navigation scene so its content is drawn together with the navigation chrome, while
 * every other Scene member is forwarded to the wrapped scene. The content reads the navigation
 * animated content scope: the chrome is composed only while this scene is the transition's target.
 * On big screens a shared-element rail sits in a Row before the content. Otherwise the content
 * fills the screen under a bottom-centred pill, using the PillHost's haze state, nested scroll
 * connection and shown flag.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.EnterExitState
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.Scene
import androidx.navigation3.ui.LocalNavAnimatedContentScope

import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.designBackground
import de.dalbevik.myzel.ui.LocalBackgroundCover

import dev.chrisbanes.haze.hazeSource

/**
 * Wraps the active scene with the navigation chrome: a rail beside the content on big
 * screens, a floating bottom pill over the content otherwise.
 */
@Suppress("RestrictedApiAndroidX")
class PillNavigationScene(
    scene: Scene<NavKey>,
    isBigScreen: Boolean,
    scope: SharedTransitionScope,
    host: PillHost,
    navBarContent: @Composable () -> Unit,
    navRailContent: @Composable () -> Unit,
) : Scene<NavKey> by scene {
    /**
     * Pairing the wrapped scene's class with its key keeps two scene types that share a key
     * distinct.
     */
    override val key = scene::class to scene.key

    /**
     * The target state is Visible for an entering or settled scene and not for an exiting one, so
     * an outgoing scene drops its chrome.
     */
    override val content: @Composable () -> Unit = {
        val animatedContentScope = LocalNavAnimatedContentScope.current
        val showingChrome = animatedContentScope.transition.targetState == EnterExitState.Visible

        if (isBigScreen) {
            Row(Modifier.fillMaxSize(), Arrangement.Start, Alignment.Top) {
                with(scope) {
                    // The shared key "nav-rail" matches this box in the outgoing and incoming
                    // scenes, so the rail moves with the transition instead of being drawn as two
                    // separate boxes.
                    Box(
                        Modifier.sharedElement(
                            rememberSharedContentState("nav-rail"),
                            animatedVisibilityScope = animatedContentScope,
                        ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (showingChrome) {
                            navRailContent()
                        }
                    }
                }
                // The rail takes its own measured width, and weight(1f) gives the content all the
                // width that remains.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    scene.content()
                }
            }
        } else {
            // The background cover is only active once this scene has fully settled as visible.
            val showingCover = animatedContentScope.transition.currentState == EnterExitState.Visible && showingChrome
            // While entering, currentState is still not Visible even though the target is, so
            // Covering receives false until the transition ends.
            LocalBackgroundCover.current.Covering(showingCover)

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The content is the haze source, so the pill drawn above it can blur it, and its
                // nested scroll events go to the host's connection.
                Box(
                    Modifier
                        .fillMaxSize()
                        .hazeSource(host.hazeState)
                        .designBackground(LocalDesignColors.current)
                        .nestedScroll(host.nestedScrollConnection),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Scenes reserve bottom space for the pill only while it is shown.
                    val pillInset = if (host.isShown) PillInset else 0.dp
                    CompositionLocalProvider(LocalBottomPillInset provides pillInset) {
                        scene.content()
                    }
                }
                // This box is declared after the content box, so the pill draws on top of it at
                // the bottom centre.
                Box(Modifier.align(Alignment.BottomCenter), contentAlignment = Alignment.TopStart) {
                    if (showingChrome) {
                        // Only the pill content sees this host, through LocalPillHost.
                        CompositionLocalProvider(LocalPillHost provides host) {
                            navBarContent()
                        }
                    }
                }
            }
        }
    }
}
