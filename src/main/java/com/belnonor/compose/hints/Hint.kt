package com.belnonor.compose.hints

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Hint is a handler of the hint content.
 *
 * The content can be set via `content` property:
 * ```
 * hint.content = {
 *     ...
 * }
 * ```
 *
 * @param properties will be used during showing content
 */
public class Hint(internal val properties: HintProperties) {

    /**
     * Backed by snapshot state, so assigning new content recomposes whatever reads it. The default
     * empty lambda renders nothing.
     */
    internal var content: @Composable AnimatedVisibilityScope.() -> Unit by mutableStateOf({})

}
