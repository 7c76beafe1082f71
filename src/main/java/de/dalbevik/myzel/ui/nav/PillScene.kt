package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.SceneDecoratorStrategy

import de.dalbevik.design.components.rememberPillScrollBehavior

import dev.chrisbanes.haze.rememberHazeState

/**
 * Null when no pill host is provided.
 */
val LocalPillHost = staticCompositionLocalOf<PillHost?> { null }

/**
 * Bottom inset to add to scrollable content's `contentPadding.bottom` so the last item
 * isn't permanently covered by the floating pill. Defaults to zero.
 */
val LocalBottomPillInset = compositionLocalOf<Dp> { 0.dp }

/** Pill floats above content by this bottom padding. */
val PillInset = 80.dp

@Composable
fun rememberResponsiveNavigationSceneDecoratorStrategy(
    enabled: Boolean,
    overlay: @Composable (() -> Unit)?,
    content: @Composable () -> Unit,
    sharedTransitionScope: SharedTransitionScope,
): SceneDecoratorStrategy<NavKey> {
    // Updated-state holders let the remembered movable wrappers always call the latest lambdas
    // without being recreated on every recomposition.
    val currentOverlay by rememberUpdatedState(overlay)
    val currentContent by rememberUpdatedState(content)
    // Movable wrappers keep overlay and content state when the scene layout changes.
    val movableOverlay = remember { movableContentOf { currentOverlay?.invoke() } }
    // Kept without a key so content state survives changes to the content lambda.
    val movableContent = remember { movableContentOf { currentContent() } }
    val hazeState = rememberHazeState()
    val pillScrollBehavior = rememberPillScrollBehavior()
    // Created once, so the host keeps the haze state and scroll behavior from the first
    // composition.
    val host = remember { PillHost(hazeState = hazeState, scrollBehavior = pillScrollBehavior) }
    // The strategy is rebuilt only when navigation visibility or the shared transition scope
    // changes.
    return remember(enabled, sharedTransitionScope) {
        PillNavigationSceneDecoratorStrategy(
            isBigScreen = enabled,
            sharedTransitionScope = sharedTransitionScope,
            pillHost = host,
            navBarContent = movableOverlay,
            navRailContent = movableContent,
        )
    }
}
