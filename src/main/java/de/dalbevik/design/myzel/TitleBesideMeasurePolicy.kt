/*
 * Lays out two slots, titles and besides, either side by side or stacked. Besides are measured
 * first because their width decides how much room the titles get. If any title's max intrinsic
 * width, plus a 12 dp gap and the widest beside, exceeds the maximum width, the titles go on top
 * and the besides 8 dp below them at x 0. Otherwise the titles take the remaining width, the
 * besides sit at the end, and both are centred vertically.
 */
package de.dalbevik.design.myzel

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Puts the beside content at the end of the title row when it fits, and below the
 * title when it does not, both starting at the same x.
 */
internal object TitleBesideMeasurePolicy : MultiContentMeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<List<Measurable>>,
        constraints: Constraints,
    ): MeasureResult {
        val titles = measurables[0]
        val besides = measurables[1]
        // Children may not impose the parent's minimum.
        val unconstrained = constraints.copy(minWidth = 0, minHeight = 0)
        val gap = Dp(12f).roundToPx()
        val placedBesides = besides.map { it.measure(unconstrained) }
        val besideWidth = placedBesides.maxOfOrNull { it.width } ?: 0
        // Example at 1 px per dp: maxWidth 360 and a beside of 100 leave room for a title up to
        // 248, so an intrinsic width of 260 stacks and 240 stays on one row.
        val breaks = titles.any { it.maxIntrinsicWidth(Constraints.Infinity) + gap + besideWidth > constraints.maxWidth }
        if (breaks) {
            val placedTitles = titles.map { it.measure(unconstrained) }
            val titleHeight = placedTitles.maxOfOrNull { it.height } ?: 0
            val stackGap = Dp(8f).roundToPx()
            val height = maxOf(
                titleHeight + stackGap + (placedBesides.maxOfOrNull { it.height } ?: 0),
                constraints.minHeight,
            )
            return layout(constraints.maxWidth, height) {
                placedTitles.forEach { it.placeRelative(0, 0) }
                placedBesides.forEach { it.placeRelative(0, titleHeight + stackGap) }
            }
        }
        // Titles occupy whatever the beside leaves.
        val flowing = unconstrained.copy(maxWidth = (constraints.maxWidth - besideWidth - gap).coerceAtLeast(0))
        val placedTitles = titles.map { it.measure(flowing) }
        val titleHeight = placedTitles.maxOfOrNull { it.height } ?: 0
        val height = maxOf(titleHeight, maxOf(placedBesides.maxOfOrNull { it.height } ?: 0, constraints.minHeight))
        return layout(constraints.maxWidth, height) {
            placedTitles.forEach { it.placeRelative(0, (height - it.height) / 2) }
            placedBesides.forEach {
                // placeRelative mirrors x in right-to-left layouts, so there the end is on the
                // left.
                it.placeRelative(constraints.maxWidth - it.width, (height - it.height) / 2)
            }
        }
    }
}
