/*
 * Runs a tap-triggered animation sequence: tap counts presses and, on the 26th, launches play in
 * the given scope, which sequences the rain flags, two logo swaps, a banner slide and a final
 * fade. Compose reads the state-backed fields and the Animatables to draw. The running flag gates
 * tap so only one sequence plays at a time.
 */
package de.dalbevik.myzel.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Drives the easter egg inside the logo: 26 taps start a rain shower, the logo swaps
 * to the plaque and back, a banner slides in under the logo, then the scene fades out
 * and [onClose] is called (or, without one, the scene fades back in).
 */
class AboutLogoState(
    val onClose: State<(() -> Unit)?>,
    val scope: CoroutineScope,
) {
    var taps = 0

    /** How much of the logo shows during a swap. */
    val shown = Animatable(1f)

    /** Whether the plaque is shown instead of the logo. */
    var plaque by mutableStateOf(false)
    var pouring = false // first phase of the rain
    var raining by mutableStateOf(false) // the rain shower
    var running = false

    /** The banner sliding in beneath the logo and back out. */
    var bannerShown by mutableStateOf(false)
    val banner = Animatable(0f)

    /** The whole scene dissolving out at the end. */
    val fade = Animatable(1f)

    fun tap() {
        // Taps during a showing are dropped rather than counted, so the next run needs 26 fresh
        // taps.
        if (running) return // one showing at a time
        taps += 1
        if (taps >= 26) {
            taps = 0
            running = true
            scope.launch { play() }
        }
    }

    /**
     * coroutineScope returns only after every launched child ends; the timeline is swap at 0 ms,
     * swap back at 8000, banner in until 9400, rain off at 13000, then banner out and fade
     * together from 13400 to 14800.
     */
    suspend fun play() = coroutineScope {
        raining = true
        pouring = true
        launch { swap(true) }
        delay(8000)
        pouring = false
        launch { swap(false) }
        // The rain stops a while after the logo is back.
        launch {
            delay(5000)
            raining = false
        }
        bannerShown = true
        banner.animateTo(1f, tween(1400, easing = Arc))
        delay(4000)
        launch { banner.animateTo(0f, tween(1400, easing = Arc)) }
        fade.animateTo(0f, tween(1400, easing = EaseInOut))
        // Without a close callback the scene fades back in and can be started again.
        val back = onClose.value
        // With a callback, running stays true, so later taps are ignored.
        if (back != null) back() else {
            bannerShown = false
            fade.animateTo(1f, tween(1400, easing = EaseInOut))
            running = false
        }
    }

    /** Fades the logo out, switches to or from the plaque, and fades it back in. */
    suspend fun swap(becomePlaque: Boolean) {
        // Each half lasts 300 ms, so plaque flips while the logo is fully hidden.
        shown.animateTo(0f, tween(300, easing = EaseInOut))
        plaque = becomePlaque
        shown.animateTo(1f, tween(300, easing = EaseInOut))
    }
}
