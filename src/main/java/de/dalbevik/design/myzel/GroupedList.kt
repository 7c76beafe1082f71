/*
 * Builds a grouped settings list out of cards stacked with a small gap, where each card's corners
 * and border depend on a RowPosition. SettingsGroup collects row lambdas through
 * SettingsGroupScope. It then calls each one with a position worked out from its index, from
 * whether a header sits above it, and from whether the group joins a neighbouring group. Every row
 * kind wraps its content in a card Surface with position.shape() and rowOutline(position), so the
 * shape and the drawn border agree. Collapsible groups read and toggle their expansion in a
 * SectionState under a string key, and the header animates its corners, outline and arrow from one
 * progress value.
 */
package de.dalbevik.design.myzel

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.lerp
import de.dalbevik.design.R
import de.dalbevik.design.components.MonoLabel
import de.dalbevik.design.components.RowPosition
import de.dalbevik.design.components.SectionState
import de.dalbevik.design.components.SettingsGroupScope
import de.dalbevik.design.components.deviceSwitchColors
import de.dalbevik.design.components.shape
import de.dalbevik.design.components.signalSliderColors
import de.dalbevik.design.theme.DesignType
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.emphasizedSpec
import kotlin.math.max

/**
 * Makes the whole card toggle a boolean. The haptic type follows the new value (on or off) and
 * plays before onCheckedChange is called.
 */
@Composable
fun SwitchRow(
    position: RowPosition,
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    summary: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    // The haptic handle is read here, during composition, because the toggle callback runs later
    // outside composition and cannot read a composition local.
    val haptics = LocalHapticFeedback.current
    // Enabled goes both to toggleable, which blocks input, and to the surface, which only dims the
    // content.
    GroupRowSurface(
        position = position,
        modifier = Modifier.toggleable(
            value = checked,
            enabled = enabled,
            role = Role.Switch,
            onValueChange = { value ->
                haptics.performHapticFeedback(
                    if (value) HapticFeedbackType.ToggleOn else HapticFeedbackType.ToggleOff,
                )
                onCheckedChange(value)
            },
        ),
        enabled = enabled,
    ) {
        // The texts sit in a weighted column, so they take the leftover width and the switch keeps
        // its natural size at the end.
        RowTexts(title = title, subtitle = summary, icon = icon)
        Spacer(Modifier.width(12.dp))
        // The Switch owns no gesture itself - it toggles through the row's toggleable modifier.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            colors = deviceSwitchColors(),
        )
    }
}

/**
 * A row of options as a selectable group: exactly one option is shown as selected, and each option
 * is a radio button in the accessibility tree. Labels are shown uppercase in the label style.
 */
@Composable
fun <T : Any> SegmentControl(
    options: List<T>,
    selected: T?,
    labelOf: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val scheme = MaterialTheme.colorScheme
    val colors = LocalDesignColors.current
    val haptics = LocalHapticFeedback.current
    // The container is graphiteKey in the dark scheme and surface in the light scheme.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (colors.isDark) colors.graphiteKey else scheme.surface)
            .padding(3.dp)
            .selectableGroup()
            .alpha(if (enabled) 1f else 0.38f),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Options are matched against selected with ==, so an option equal to selected is
        // highlighted even when it is a different instance.
        options.forEach { option ->
            val isSelected = option == selected
            // Each option is its own selectable box, and the outer selectableGroup joins them into
            // one radio group for accessibility. The tick plays before onSelect, so it fires
            // whatever onSelect does with the choice.
            Box(
                modifier = Modifier
                    .heightIn(min = 34.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (isSelected) scheme.secondaryContainer else Color.Transparent)
                    .selectable(
                        selected = isSelected,
                        enabled = enabled,
                        role = Role.RadioButton,
                        onClick = {
                            haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                            onSelect(option)
                        },
                    )
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                // uppercase() with no locale argument converts the same way on every device
                // locale.
                Text(
                    text = labelOf(option).uppercase(),
                    color = if (isSelected) scheme.onSecondaryContainer else scheme.onSurface,
                    maxLines = 1,
                    style = DesignType.label.copy(letterSpacing = 0.08.em),
                )
            }
        }
    }
}

/**
 * A label with the control placed beside it at the end when both fit in the row's width;
 * otherwise the control is placed below the label.
 */
@Composable
fun TitleBeside(
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    control: @Composable () -> Unit,
) {
    // Passing two content slots gives the measure block one measurable list per slot, in the order
    // label, control.
    Layout(
        contents = listOf(label, control),
        modifier = modifier,
    ) { measurables, constraints ->
        val (labelMeasurables, controlMeasurables) = measurables
        val gap = 12.dp.roundToPx()
        // Minimum constraints are dropped so neither child is stretched to the row's minimum size.
        // The control is measured first because its width decides how much room is left for the
        // label.
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val controlPlaceable = controlMeasurables.map { it.measure(loose) }
        val controlWidth = controlPlaceable.maxOfOrNull { it.width } ?: 0
        val controlHeight = controlPlaceable.maxOfOrNull { it.height } ?: 0
        // The label's unwrapped width is asked for as an intrinsic, without measuring, so the
        // layout can choose a branch before fixing the label's width.
        val labelWidth = labelMeasurables.maxOfOrNull { it.maxIntrinsicWidth(constraints.maxHeight) } ?: 0
        val width = constraints.maxWidth

        // Worked example at density 1: gap 12, row width 300, control 120. A label wanting 150
        // gives 150 + 12 + 120 = 282 <= 300, so both share one line and the label gets at most 300
        // - 12 - 120 = 168. A label wanting 200 gives 332 > 300, so the stacked branch runs.
        if (labelWidth + gap + controlWidth <= width) {
            val labelPlaceable = labelMeasurables.map {
                it.measure(loose.copy(maxWidth = width - gap - controlWidth))
            }
            val labelHeight = labelPlaceable.maxOfOrNull { it.height } ?: 0
            // Height is the taller child, but never below the incoming minimum height, and both
            // children are centred vertically within it.
            val height = max(max(labelHeight, controlHeight), constraints.minHeight)
            layout(width, height) {
                labelPlaceable.forEach { it.placeRelative(0, (height - it.height) / 2) }
                // placeRelative mirrors x in right-to-left layouts, so width - it.width puts the
                // control at the reading end in either direction.
                controlPlaceable.forEach { it.placeRelative(width - it.width, (height - it.height) / 2) }
            }
        } else {
            // Label full width, the control wrapped underneath it.
            val labelPlaceable = labelMeasurables.map { it.measure(loose) }
            val labelHeight = labelPlaceable.maxOfOrNull { it.height } ?: 0
            // The stacked height includes the gap between the label and the control. Here the
            // control starts at x 0 under the label instead of at the end.
            val height = max(labelHeight + gap + controlHeight, constraints.minHeight)
            layout(width, height) {
                labelPlaceable.forEach { it.placeRelative(0, 0) }
                controlPlaceable.forEach { it.placeRelative(0, labelHeight + gap) }
            }
        }
    }
}

/**
 * A group row holding arbitrary column content, with an optional [caption] above it.
 */
@Composable
fun ContentRow(
    position: RowPosition,
    caption: String?,
    trailing: @Composable ColumnScope.() -> Unit,
) {
    // Uses the same shape and outline as the other row kinds, so a content row lines up with its
    // neighbours in a group.
    val shape = position.shape()
    val cardColor = LocalDesignColors.current.card
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .rowOutline(position),
        shape = shape,
        color = cardColor,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // Without a caption the content starts directly at the top padding.
            if (caption != null) {
                Text(
                    text = caption,
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // trailing runs inside the Column, so several composables in it stack vertically under
            // the caption.
            trailing()
        }
    }
}

/**
 * Spacing above and below a settings group.
 */
val GROUP_SPACING = 8.dp

/**
 * The clickable header of a collapsible group: the title as a semantics heading and an arrow that
 * rotates with the expansion. The bottom corners round off as the group collapses.
 */
@Composable
private fun SectionHeader(
    title: String,
    icon: ImageVector?,
    expanded: Boolean,
    position: RowPosition,
    onToggle: () -> Unit,
) {
    val shapes = LocalDesignShapes.current
    // progress runs from 0 (collapsed) to 1 (expanded) and drives the corners, the outline and the
    // arrow together, so all three stay in step during the animation.
    val progress by animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = emphasizedSpec(),
        label = "section",
    )
    // The top edge does not change with expansion: it is fully rounded unless the header joins a
    // group above.
    val topCorner = if (position.joinsAbove) shapes.inner else shapes.group
    // Bottom corners move from the collapsed radius to the small inner radius, because expanded
    // rows continue directly below the header. For a header that does not join below, progress 0.5
    // gives a radius halfway between the group and inner radii.
    val bottomCorner = lerp(
        if (position.joinsBelow) shapes.inner else shapes.group,
        shapes.inner,
        progress,
    )
    // The collapsed arrow points towards the reading direction's end.
    val direction = if (LocalLayoutDirection.current == LayoutDirection.Rtl) 1f else -1f
    // The expanded or collapsed text becomes the header's click label, so accessibility services
    // announce it together with the click action.
    val stateText = stringResource(
        if (expanded) R.string.nd_section_expanded else R.string.nd_section_collapsed,
    )
    // Built with the same first and last flags SettingsGroup passes for rows. The second flag is
    // true only while the header does not join below and progress is under 0.5, so the outline
    // switches form halfway through the animation rather than at either end.
    val outlinePosition = RowPosition.of(!position.joinsAbove, !position.joinsBelow && progress < 0.5f)
    val shape = RoundedCornerShape(topCorner, topCorner, bottomCorner, bottomCorner)
    val cardColor = LocalDesignColors.current.card
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .rowOutline(outlinePosition),
        shape = shape,
        color = cardColor,
    ) {
        // The clickable comes before the padding, so taps anywhere in the header area, padding
        // included, toggle the section.
        Row(
            modifier = Modifier
                .clickable(onClickLabel = stateText, onClick = onToggle)
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.size(22.dp),
                )
                Spacer(Modifier.width(16.dp))
            }
            // weight(1f) pushes the arrow to the end edge, and heading() lets screen readers jump
            // between section headers.
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
            )
            Spacer(Modifier.width(12.dp))
            // At progress 0 the arrow turns 90 * direction degrees: -90 in left-to-right layouts
            // and +90 in right-to-left ones. At progress 1 the angle is 0 and the arrow points
            // down.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.rotate(90f * direction * (1f - progress)),
            )
        }
    }
}

/**
 * A settings group: an optional title, then the rows declared in [content]. With a [sectionId] and a
 * [state] the group is collapsible through a clickable header.
 */
@Composable
fun SettingsGroup(
    name: String?,
    modifier: Modifier = Modifier,
    sectionId: String? = null,
    state: SectionState? = null,
    categoryIcon: ImageVector? = null,
    position: RowPosition = RowPosition.SINGLE,
    content: SettingsGroupScope.() -> Unit,
) {
    // content is a plain lambda, not a composable, so applying it only collects row lambdas into
    // scope.rows. Those rows are composed later, inside the animated column.
    val scope = SettingsGroupScope().apply(content)
    // A group is collapsible only when both sectionId and state are given. With either one
    // missing, expanded is always true and no section header is drawn.
    val collapsible = sectionId != null && state != null
    if (collapsible) {
        // register runs on every composition, before isExpanded is read for the same sectionId.
        state!!.register(sectionId!!)
    }
    val expanded = if (collapsible) state!!.isExpanded(sectionId!!) else true
    // A name on a group that cannot collapse is drawn as a GroupTitle outside the cards, which
    // does not count as a header when the rows' shapes are chosen.
    val hasHeader = collapsible && name != null
    val rowGap = LocalDesignShapes.current.rowGap
    // A group joined above gets no top padding, and one joined below keeps only rowGap at the
    // bottom, so joined groups are spaced like rows within one group. Other sides get
    // GROUP_SPACING.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(
                top = if (position.joinsAbove) 0.dp else GROUP_SPACING,
                bottom = if (position.joinsBelow) rowGap else GROUP_SPACING,
            ),
    ) {
        if (name != null) {
            if (collapsible) {
                // The !! on sectionId holds because collapsible already established that sectionId and
                // state are non-null.
                SectionHeader(name, categoryIcon, expanded, position, onToggle = { state?.toggle(sectionId!!) })
            } else {
                GroupTitle(name, categoryIcon)
            }
        }
        // When collapsed, the rows leave composition after the shrink and fade finish, leaving
        // only the header or name.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(emphasizedSpec()) + fadeIn(emphasizedSpec()),
            exit = shrinkVertically(emphasizedSpec()) + fadeOut(emphasizedSpec()),
        ) {
            // With a header, rowGap is added above the first row so it sits the same distance from
            // the header as the rows sit from each other.
            Column(
                modifier = if (hasHeader) Modifier.padding(top = rowGap) else Modifier,
                verticalArrangement = Arrangement.spacedBy(rowGap),
            ) {
                // Worked example: three rows in a collapsible titled group that joins nothing. Row
                // 0 gets first = false because the header sits above it, row 1 gets neither flag,
                // and row 2 gets last = true. Without a header, row 0 is first. An empty rows list
                // draws only the name or header.
                scope.rows.forEachIndexed { index, row ->
                    val first = index == 0 && !hasHeader && !position.joinsAbove
                    val last = index == scope.rows.lastIndex && !position.joinsBelow
                    row(RowPosition.of(first, last))
                }
            }
        }
    }
}

/**
 * Draws a title that cannot be clicked above the group's cards, with no card and no outline. Its
 * icon is 16dp in onSurfaceVariant, smaller and dimmer than a section header's.
 */
@Composable
private fun GroupTitle(title: String, icon: ImageVector?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 36.dp)
            .padding(start = 4.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.width(8.dp))
        }
        MonoLabel(
            title,
            Modifier
                .weight(1f)
                .semantics { heading() },
        )
    }
}

/**
 * Shared card for single-line rows. The caller's modifier, usually a click or toggle, comes first
 * on the Surface, followed by full width and the outline. The 56dp minimum height and 16 by 12dp
 * padding match the section header, which keeps row heights consistent.
 */
@Composable
fun GroupRowSurface(
    position: RowPosition,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    val shape = position.shape()
    val cardColor = LocalDesignColors.current.card
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .rowOutline(position),
        shape = shape,
        color = cardColor,
    ) {
        // The alpha sits on the inner row, so a disabled row dims its content to 38 percent while
        // the card colour and outline stay at full strength.
        Row(
            modifier = Modifier
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .alpha(if (enabled) 1f else 0.38f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            content()
        }
    }
}

/**
 * Leading part shared by SwitchRow and ListRow: an optional 22dp icon, then the title and optional
 * subtitle in a column weighted to fill whatever the trailing content leaves. The icon has no
 * content description, so only the texts are read out.
 */
@Composable
private fun RowScope.RowTexts(title: String, subtitle: String?, icon: ImageVector?) {
    if (icon != null) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.size(22.dp),
        )
        Spacer(Modifier.width(16.dp))
    }
    Column(modifier = Modifier.weight(1f)) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        if (subtitle != null) {
            Text(
                subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
fun ListRow(
    position: RowPosition,
    title: String,
    summary: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The row becomes clickable only when onClick is given. Without it, enabled only changes the
    // dimming.
    GroupRowSurface(
        position = position,
        modifier = if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick) else Modifier,
        enabled = enabled,
    ) {
        RowTexts(title = title, subtitle = summary, icon = icon)
        // The spacer is added only along with trailing content, so a row without any has no extra
        // gap at the end.
        if (trailing != null) {
            Spacer(Modifier.width(12.dp))
            trailing()
        }
    }
}

@Composable
fun SliderRow(
    position: RowPosition,
    title: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    valueLabel: String,
    steps: Int = 0,
    subtitle: String? = null,
    enabled: Boolean = true,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    // Builds its own Surface instead of using GroupRowSurface, because the slider needs a second
    // line under the title row.
    val shape = position.shape()
    val cardColor = LocalDesignColors.current.card
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .rowOutline(position),
        shape = shape,
        color = cardColor,
    ) {
        // The alpha dims the title, value label and slider together when disabled.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .alpha(if (enabled) 1f else 0.38f),
        ) {
            // valueLabel is shown exactly as passed in. It is not derived from value here, so the
            // caller keeps the two in step.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.bodyLarge)
                    if (subtitle != null) {
                        Text(
                            subtitle,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Text(
                    valueLabel,
                    style = DesignType.value,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            // value, valueRange and steps go straight to the Material Slider. onValueChange fires
            // while dragging, and onValueChangeFinished, when given, fires once the drag ends.
            Slider(
                value = value,
                onValueChange = onValueChange,
                enabled = enabled,
                valueRange = valueRange,
                steps = steps,
                onValueChangeFinished = onValueChangeFinished,
                colors = signalSliderColors(),
            )
        }
    }
}

@Composable
fun <T : Any> SegmentedRow(
    position: RowPosition,
    title: String?,
    options: List<T>,
    selected: T?,
    labelOf: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    enabled: Boolean = true,
) {
    val shape = position.shape()
    val cardColor = LocalDesignColors.current.card
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .rowOutline(position),
        shape = shape,
        color = cardColor,
    ) {
        // TitleBeside puts the segments next to the title when they fit and below it otherwise.
        // With a null title the label slot is empty and counts as width 0, so the segments stay
        // beside only if the 12dp gap plus their own width fit.
        TitleBeside(
            label = {
                if (title != null) {
                    Text(title, style = MaterialTheme.typography.bodyLarge)
                }
            },
            modifier = Modifier
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            // The segment control keeps its natural width because TitleBeside measures it with a
            // minimum width of 0.
            SegmentControl(options, selected, labelOf, onSelect, enabled = enabled)
        }
    }
}

/**
 * Draws the card border of a group row. Sides where the row joins a neighbour stay open, and a
 * row joined below gets an inset divider along its bottom edge.
 */
@Composable
fun Modifier.rowOutline(position: RowPosition): Modifier {
    // Composition locals are read here, outside the draw lambda, which cannot read them. Every arc
    // uses the group radius, whichever position the row has.
    val cornerRadius = LocalDesignShapes.current.group
    val colors = LocalDesignColors.current
    return drawWithContent {
        drawContent()
        val strokeWidth = 1.dp.toPx()
        // Path coordinates sit half a stroke inside the bounds, so the whole stroke width falls
        // within the row's size.
        val half = strokeWidth / 2f
        val right = size.width - half
        val bottom = size.height - half
        // The radius shrinks by half a stroke so the stroke's outer edge follows the card corner.
        // Example at density 2 with a 16dp radius: stroke 2px, half 1px, radius 31px, diameter
        // 62px, and the top-left arc's box spans 1 to 63 on both axes.
        val radius = (cornerRadius.toPx() - half).coerceAtLeast(0f)
        val diameter = 2f * radius
        val path = Path()
        val joinsAbove = position.joinsAbove
        val joinsBelow = position.joinsBelow
        // Arc angles start at the right-pointing direction and grow clockwise on screen. Each
        // corner sweeps 90 degrees, for example 180 to 270 for the top-left one.
        when {
            !joinsAbove && !joinsBelow -> {
                path.moveTo(half, half + radius)
                path.arcTo(Rect(half, half, half + diameter, half + diameter), 180f, 90f, false)
                path.lineTo(right - radius, half)
                path.arcTo(Rect(right - diameter, half, right, half + diameter), 270f, 90f, false)
                path.lineTo(right, bottom - radius)
                path.arcTo(Rect(right - diameter, bottom - diameter, right, bottom), 0f, 90f, false)
                path.lineTo(half + radius, bottom)
                path.arcTo(Rect(half, bottom - diameter, half + diameter, bottom), 90f, 90f, false)
                path.close()
            }
            // Reached only when the row joins below. The sides run to size.height rather than
            // bottom so they meet the next row's sides, and no bottom line is drawn.
            !joinsAbove -> {
                path.moveTo(half, size.height)
                path.lineTo(half, half + radius)
                path.arcTo(Rect(half, half, half + diameter, half + diameter), 180f, 90f, false)
                path.lineTo(right - radius, half)
                path.arcTo(Rect(right - diameter, half, right, half + diameter), 270f, 90f, false)
                path.lineTo(right, size.height)
            }
            // Reached only when the row joins above. The path starts at y 0 so both sides meet the
            // row above, and no top line is drawn.
            !joinsBelow -> {
                path.moveTo(right, 0f)
                path.lineTo(right, bottom - radius)
                path.arcTo(Rect(right - diameter, bottom - diameter, right, bottom), 0f, 90f, false)
                path.lineTo(radius + half, bottom)
                path.arcTo(Rect(half, bottom - diameter, diameter + half, bottom), 90f, 90f, false)
                path.lineTo(half, 0f)
            }
            else -> {
                path.moveTo(half, 0f)
                path.lineTo(half, size.height)
                path.moveTo(right, 0f)
                path.lineTo(right, size.height)
            }
        }
        drawPath(path, colors.cardBorder, style = Stroke(width = strokeWidth))
        // The divider stands in for the open bottom edge. It fills the last stroke width of height
        // and is inset 16dp from both ends, clear of the side lines. Example at density 2 on a
        // 400px row: it spans x 32 to 368 and is 2px high.
        if (joinsBelow) {
            val dividerInset = 16.dp.toPx()
            drawRect(
                color = colors.divider,
                topLeft = Offset(dividerInset, size.height - strokeWidth),
                size = Size(size.width - 2f * dividerInset, strokeWidth),
            )
        }
    }
}
