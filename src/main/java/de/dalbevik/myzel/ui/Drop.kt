package de.dalbevik.myzel.ui

import androidx.compose.ui.graphics.ImageBitmap

/** One raindrop. */
class Drop(
    val x: Float,           // start x
    val size: Float,
    val start: Long,        // start time
    val duration: Float,    // time to fall
    val swing: Float,       // sideways drift amplitude
    val phase: Float,       // swing phase
    val sprite: ImageBitmap,
)
