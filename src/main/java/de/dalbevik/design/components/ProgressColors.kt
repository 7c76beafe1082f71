package de.dalbevik.design.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

/** A progress bar's colours, derived once from the colours it is given. */
internal class ProgressColors(
    background: Color,
    active: Color,
    tint: Color,
    fill: Color,
    emoji: Color,
) {
    /** The colour the bar paints with. */
    val fill: Color = fill

    /** The colour filter derived from the given colours. */
    val filter: ColorFilter? = recolorFilter(background, active, fill, emoji)

    /** The tint derived from the fill and the given colours. */
    val tint: Color = tintColor(fill, background, active, tint)
}
