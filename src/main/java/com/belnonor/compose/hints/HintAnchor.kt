package com.belnonor.compose.hints

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize

/**
 * Remembers the [HintAnchorState] for the provided [hint].
 *
 * @param hint handles hint content
 * @return [HintAnchorState] for the provided [hint]
 */
@Composable
public fun rememberHintAnchorState(hint: Hint): HintAnchorState =
    remember(hint) { HintAnchorState(hint) }

/**
 * A Modifier to make it an anchor, to show hints above components.
 *
 * @param state represents the state of the hint
 * @param shape of the anchor
 * @param sizeSpec [AnimationSpec] for the anchor size
 * @param offsetSpec [AnimationSpec] for the anchor offset
 * @param fullScreen when true, the anchor size and offset are not tracked
 * @return [Modifier]
 */
public fun Modifier.hintAnchor(
    state: HintAnchorState,
    shape: Shape = RectangleShape,
    sizeSpec: AnimationSpec<IntSize>? = HintAnimationDefaults.anchorSizeAnimationSpec(),
    offsetSpec: AnimationSpec<Offset>? = HintAnimationDefaults.anchorOffsetAnimationSpec(),
    fullScreen: Boolean = false
): Modifier = composed {
    // Runs on every recomposition and marks the anchor as attaching until the effect below
    // confirms attachment.
    state.isAttaching = !state.isAttached
    val controller = LocalHintHostController.current
    var selfCoordinates: LayoutCoordinates? by remember { mutableStateOf(null) }
    val hostCoordinates = controller.hostCoordinates

    // Restarts when either this anchor's coordinates or the host's coordinates change, so the
    // offset is recomputed once the host becomes known.
    LaunchedEffect(selfCoordinates, hostCoordinates) {
        val coordinates = selfCoordinates ?: return@LaunchedEffect
        // The coordinates may already be detached when this effect runs
        if (coordinates.isAttached) {
            updateOffset(fullScreen, state, controller, coordinates)
        }
        // Cleared even when the coordinates are detached, so isAttaching does not stay true after
        // the first positioned pass.
        state.isAttaching = false
        state.isAttached = coordinates.isAttached
    }

    // Keyed on Unit, so both flags reset only when this modifier leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            state.isAttaching = false
            state.isAttached = false
        }
    }

    // Copied on every composition so the latest arguments win; only shape is observable state.
    state.shape = shape
    state.sizeAnimationSpec = sizeSpec
    state.offsetAnimationSpec = offsetSpec
    this.onGloballyPositioned { coordinates ->
        selfCoordinates = coordinates
        updateOffset(fullScreen, state, controller, coordinates)
    }
}

/**
 * With fullScreen, size and offset keep their previous values. Otherwise the offset is taken
 * relative to the host when it is attached, and relative to the root if not.
 */
private fun updateOffset(
    fullScreen: Boolean,
    state: HintAnchorState,
    controller: HintHostController,
    coordinates: LayoutCoordinates
) {
    if (fullScreen) return
    state.size = coordinates.size
    val hostCoordinates = controller.hostCoordinates
    if (hostCoordinates != null && hostCoordinates.isAttached) {
        state.offset = hostCoordinates.localPositionOf(coordinates, Offset.Zero)
    } else {
        state.offset = coordinates.positionInRoot()
    }
}
