/*
 * Wraps the navigation3 NavDisplay with one transition spec that is used for both push and pop,
 * and the design theme's richMotion flag picks the spec. With rich motion on, moving to or from a
 * deeper scene fades in, and the old scene stays until the transition ends. Switches between
 * top-level scenes, and every change with rich motion off, happen at once. isTopLevel checks a
 * scene's last entry against the string forms of topLevelRoutes.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneDecoratorStrategy
import androidx.navigation3.scene.SceneStrategy
import androidx.navigation3.ui.NavDisplay

import de.dalbevik.design.theme.LocalDesignEffects

import org.evvero.ui.navigation.topLevelRoutes

/** Keys of the top-level screens. */
private val TopLevelContentKeys: Set<String> = topLevelRoutes.map { it.toString() }.toSet()

@Composable
fun NavDisplay(
    entries: List<NavEntry<NavKey>>,
    sceneStrategies: List<SceneStrategy<NavKey>>,
    sceneDecoratorStrategies: List<SceneDecoratorStrategy<NavKey>>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // richMotion is the remember key, so the spec lambda is rebuilt only when this flag changes.
    val richMotion = LocalDesignEffects.current.richMotion
    // Used for push and pop only; predictive back keeps the library default.
    val transitionSpec =
        remember(richMotion) {
            { scope: AnimatedContentTransitionScope<Scene<NavKey>> ->
                if (richMotion &&
                    // Switches between top-level scenes stay instant; any
                    // change to or from a deeper scene fades.
                    (!isTopLevel(scope.initialState) || !isTopLevel(scope.targetState))
                ) {
                    // The outgoing scene is kept until the incoming fade has finished.
                    fadeIn(tween(250, delayMillis = 50, easing = FastOutSlowInEasing)) togetherWith
                        // KeepUntilTransitionsFinished is reached through the transition scope,
                        // which is why with(scope) is needed here.
                        with(scope) { ExitTransition.KeepUntilTransitionsFinished }
                } else {
                    // Example: going from one top-level scene to another, or any change with
                    // richMotion false, gets no enter or exit animation.
                    EnterTransition.None togetherWith ExitTransition.None
                }
            }
        }
    NavDisplay(
        entries = entries,
        modifier = modifier,
        sceneStrategies = sceneStrategies,
        sceneDecoratorStrategies = sceneDecoratorStrategies,
        transitionSpec = transitionSpec,
        popTransitionSpec = transitionSpec,
        onBack = onBack,
    )
}

/**
 * A scene with no entries gives null, and null is not in the string set, so that scene is not
 * top-level; a content key that is not a String never matches either.
 */
fun isTopLevel(scene: Scene<NavKey>): Boolean =
    scene.entries
        .lastOrNull()
        ?.contentKey in TopLevelContentKeys
