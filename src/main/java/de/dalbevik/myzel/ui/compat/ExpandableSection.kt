/*
 * Draws a collapsible section: a header surface that flips a saved boolean when clicked, and a
 * content surface below it that animates in and out. One animated progress value from 0 to 1
 * drives both the header's bottom corner radius and the chevron's rotation. AnimatedVisibility
 * animates the content separately with the same emphasized spec, so the header and content
 * transitions stay in step. The `expanded` argument only sets the starting state.
 */
package de.dalbevik.myzel.ui.compat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp

import de.dalbevik.design.theme.DesignShapes
import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.emphasizedSpec

import org.evvero.R

/**
 * Collapsible section with a clickable header row. The content animates in below the header,
 * and the header's bottom corners follow the expansion progress.
 */
@Composable
fun ExpandableSection(
    painter: Painter?,
    title: String,
    modifier: Modifier = Modifier,
    expanded: Boolean = LocalInspectionMode.current, // false at runtime, true in Preview
    content: @Composable () -> Unit,
) {
    // The `expanded` parameter only seeds this on first composition; later changes to it are not
    // applied. The click handler is the only writer, and the value survives recreation through
    // saved state.
    val expandedState: MutableState<Boolean> = rememberSaveable { mutableStateOf(expanded) }
    val shapes = LocalDesignShapes.current
    // Moves toward 1 when expanded and 0 when collapsed, passing through intermediate values
    // during the transition.
    val progress by animateFloatAsState(
        targetValue = if (expandedState.value) 1f else 0f,
        animationSpec = emphasizedSpec(),
        label = "section",
    )
    // Interpolates the header's bottom radius from `shapes.group` when collapsed to `shapes.inner`
    // when expanded. For instance, with a group radius of 16.dp and an inner radius of 4.dp, a
    // progress of 0.5 gives 10.dp.
    val rowCorner = lerp(shapes.group, shapes.inner, progress)
    // Collapsed, the chevron points toward the end edge (mirrored for RTL); expanded, it points down.
    val direction = if (LocalLayoutDirection.current != LayoutDirection.Rtl) -1f else +1f
    // Describes the action a click would perform next, so it is the opposite of the current state.
    val description = stringResource(if (expandedState.value) R.string.collapse else R.string.expand)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top corners stay at the group radius. Collapsed, the header is a fully rounded card;
        // expanded, its bottom corners tighten to match the content surface's top corners.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(
                shapes.group,
                shapes.group,
                rowCorner,
                rowCorner,
            ),
            color = MaterialTheme.colorScheme.surfaceContainer,
        ) {
            Row(
                modifier = Modifier
                    .clickable(onClickLabel = description) {
                        // This single write drives both the progress animation and the content's
                        // visibility.
                        expandedState.value = !expandedState.value
                    }
                    .heightIn(min = 56.dp)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a painter, the icon and its spacer are both skipped, so the title starts
                // right at the row padding.
                if (painter != null) {
                    Icon(
                        painter,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(16.dp))
                }
                // The weight makes the title take the leftover width, which pushes the chevron to
                // the end edge. Heading semantics let screen readers jump between sections.
                Text(
                    text = title,
                    modifier = Modifier
                        .weight(1f)
                        .semantics { heading() },
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.width(12.dp))
                // The angle is `direction * 90 * (1 - progress)`. In left-to-right layouts this
                // gives -90° when collapsed, -45° halfway and 0° (pointing down) when expanded.
                // The icon is decorative because the click label already states the action.
                Icon(
                    Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.rotate(direction * 90f * (1f - progress)),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // A polite live region asks accessibility services to announce the content when it
        // appears, without interrupting speech already in progress.
        AnimatedVisibility(
            visible = expandedState.value,
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            enter = expandVertically(animationSpec = emphasizedSpec()) +
                fadeIn(animationSpec = emphasizedSpec()),
            exit = shrinkVertically(animationSpec = emphasizedSpec()) +
                fadeOut(animationSpec = emphasizedSpec()),
        ) {
            // The `rowGap` top padding separates this surface from the header. Its top corners use
            // the inner radius and its bottom corners the group radius, so the two surfaces read
            // as one grouped block.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = shapes.rowGap),
                shape = RoundedCornerShape(
                    shapes.inner,
                    shapes.inner,
                    shapes.group,
                    shapes.group,
                ),
                color = MaterialTheme.colorScheme.surfaceContainer,
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The content is composed only while visible or still animating out; after the
                    // exit animation finishes, it leaves composition.
                    content()
                }
            }
        }
    }
}
