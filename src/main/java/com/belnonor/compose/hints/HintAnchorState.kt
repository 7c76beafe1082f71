/*
 * Holds one hint's anchor geometry, shape and attach flags, all written by the hintAnchor
 * modifier; every field except the two animation specs is snapshot state, so readers recompose
 * when it changes.
 */
package com.belnonor.compose.hints

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.IntSize

/**
 * Represents the state of the hint.
 *
 * @param hint handles hint content
 */
public class HintAnchorState(internal val hint: Hint) {

    internal var offsetAnimationSpec: AnimationSpec<Offset>? = null
    internal var sizeAnimationSpec: AnimationSpec<IntSize>? = null
    /**
     * Set on composition while not yet attached; the positioning effect and disposal both clear
     * it.
     */
    internal var isAttaching: Boolean by mutableStateOf(false)
    internal var isAttached: Boolean by mutableStateOf(false)
    internal var size: IntSize by mutableStateOf(IntSize.Zero)
    /**
     * Host-relative when the host is attached, otherwise the root position; full-screen anchors
     * leave this and size untouched.
     */
    internal var offset: Offset by mutableStateOf(Offset.Zero)
    internal var shape: Shape by mutableStateOf(RectangleShape)

}
