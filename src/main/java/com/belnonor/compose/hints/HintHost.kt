package com.belnonor.compose.hints

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * How a shown hint behaves.
 *
 * @param dismissOnClickOutside a tap outside the hint's content dismisses it
 */
public data class HintProperties(public val dismissOnClickOutside: Boolean = false)

/** Remembers a [Hint] showing [content] with [properties]. */
@Composable
public fun rememberHint(
    properties: HintProperties = HintProperties(),
    content: @Composable androidx.compose.animation.AnimatedVisibilityScope.() -> Unit,
): Hint = remember(properties) { Hint(properties) }.also { it.content = content }

/** Animation specs an anchor follows when its size or offset changes. */
public object HintAnimationDefaults {
    public fun anchorSizeAnimationSpec(): AnimationSpec<IntSize> = tween(durationMillis = 300)
    public fun anchorOffsetAnimationSpec(): AnimationSpec<Offset> = tween(durationMillis = 300)
}

/** The host's state: where it lies, and the anchor whose hint it shows. */
public class HintHostController internal constructor() {
    internal var hostCoordinates: LayoutCoordinates? by mutableStateOf(null)
    internal var shown: HintAnchorState? by mutableStateOf(null)
    private var waiting: (() -> Unit)? = null

    internal suspend fun show(anchor: HintAnchorState) {
        dismiss()
        shown = anchor
        suspendCancellableCoroutine { continuation ->
            waiting = { continuation.resume(Unit) }
            continuation.invokeOnCancellation { if (shown === anchor) shown = null }
        }
    }

    internal fun dismiss() {
        shown = null
        waiting?.also { waiting = null }?.invoke()
    }
}

/** The host of the screen's hints; [hintAnchor] and [rememberHintController] need one above them. */
public val LocalHintHostController = staticCompositionLocalOf { HintHostController() }

/** Shows and dismisses hints in the nearest [HintHost]. */
public class HintController internal constructor(private val host: HintHostController) {
    /** Shows the hint of [anchor] and returns once it is dismissed. */
    public suspend fun show(anchor: HintAnchorState) {
        host.show(anchor)
    }

    public fun dismiss() {
        host.dismiss()
    }
}

@Composable
public fun rememberHintController(): HintController {
    val host = LocalHintHostController.current
    return remember(host) { HintController(host) }
}

/**
 * Holds [content] and, while a hint is shown, covers it with [hostColor] except over the anchor,
 * with the hint's content below the anchor (above it when the anchor reaches the lower half).
 */
@Composable
public fun HintHost(
    hostColor: Color = Color.Black.copy(alpha = 0.5f),
    content: @Composable () -> Unit,
) {
    val host = remember { HintHostController() }
    CompositionLocalProvider(LocalHintHostController provides host) {
        Box(Modifier.onGloballyPositioned { host.hostCoordinates = it }) {
            content()
            host.shown?.let { anchor -> HintOverlay(anchor, hostColor, host) }
        }
    }
}

@Composable
private fun HintOverlay(anchor: HintAnchorState, hostColor: Color, host: HintHostController) {
    val dismissOutside = anchor.hint.properties.dismissOnClickOutside
    val visible = remember(anchor) { MutableTransitionState(false).apply { targetState = true } }
    var hostHeight by remember { mutableStateOf(0) }
    Box(
        Modifier
            .fillMaxSize()
            .onGloballyPositioned { hostHeight = it.size.height }
            .drawWithContent {
                val hole = Path().apply {
                    addOutline(anchor.shape.createOutline(anchor.size.toSize(), layoutDirection, this@drawWithContent))
                    translate(anchor.offset)
                }
                clipPath(hole, ClipOp.Difference) { drawRect(hostColor) }
                drawContent()
            }
            .clickable(remember { MutableInteractionSource() }, indication = null) {
                if (dismissOutside) host.dismiss()
            },
    ) {
        val below = anchor.offset.y + anchor.size.height / 2f < hostHeight / 2f
        AnimatedVisibility(
            visibleState = visible,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.offset {
                IntOffset(anchor.offset.x.toInt(), if (below) (anchor.offset.y + anchor.size.height).toInt() else 0)
            },
        ) {
            anchor.hint.content(this)
        }
    }
}
