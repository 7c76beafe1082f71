/*
 * Plugs PillNavigationScene into navigation3 as a SceneDecoratorStrategy, so each decorated scene
 * gets the same layout mode, shared transition scope, pill host and chrome content.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneDecoratorStrategy
import androidx.navigation3.scene.SceneDecoratorStrategyScope

class PillNavigationSceneDecoratorStrategy(
    private val isBigScreen: Boolean,
    private val sharedTransitionScope: SharedTransitionScope,
    private val pillHost: PillHost,
    private val navBarContent: @Composable () -> Unit,
    private val navRailContent: @Composable () -> Unit,
) : SceneDecoratorStrategy<NavKey> {
    /**
     * Each call builds a fresh wrapper, but the constructor values are fixed, so a change of
     * screen size needs a new strategy instance.
     */
    override fun SceneDecoratorStrategyScope<NavKey>.decorateScene(
        scene: Scene<NavKey>,
    ): Scene<NavKey> =
        PillNavigationScene(
            scene = scene,
            isBigScreen = isBigScreen,
            scope = sharedTransitionScope,
            host = pillHost,
            navBarContent = navBarContent,
            navRailContent = navRailContent
        )
}
