/*
 * Turns a slice of a progress track into a rectangle, reading start and width through lambdas so
 * each call sees their current values.
 */
package de.dalbevik.design.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

/** A horizontal slice of a progress bar's track, pinned at [start] and [width] as fractions of the track. */
internal class ProgressBand(
    val start: () -> Float,
    val width: () -> Float,
) {
    /** This band at the current [start] and [width], within a track of [size], mirrored when [reversed]. */
    fun rect(size: Size, reversed: Boolean): Rect {
        val edge = size.width * width()
        // Reversed mirrors from the right edge: track width 200, start 0.25 and width 0.5 give an
        // origin of 50.
        val origin = if (reversed) size.width * (1f - start()) - edge else size.width * start()
        return Rect(Offset(origin, 0f), Size(edge, size.height))
    }
}
