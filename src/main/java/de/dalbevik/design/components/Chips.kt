/*
 * Supplies two Compose building blocks: a lazily composed, horizontally scrolling row that draws
 * every list item through a caller-supplied chip, and a tab chip. The tab chip draws a Material3
 * FilterChip but sends all pointer input and accessibility through a transparent overlay stacked
 * on it. Both layers share one interaction source, so the chip's pressed look follows gestures the
 * overlay handles. The overlay's semantics stand in for the chip's cleared ones.
 */
package de.dalbevik.design.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Horizontally scrolling row of chips, one per entry of [items], each drawn by [chip].
 *
 * [initialIndex] is the initially first visible chip, clamped to the valid index range
 * (0 when [items] is empty).
 */
@Composable
fun <T> ChipRow(
    items: List<T>,
    modifier: Modifier = Modifier,
    initialIndex: Int = 0,
    chip: @Composable (T) -> Unit,
) {
    // The remembered state takes the index only on first composition, so later changes to
    // initialIndex do not scroll the row. For example, 5 items with initialIndex 9 clamp to 4, and
    // -3 clamps to 0. With no items the upper bound is maxOf(-1, 0) = 0, so coerceIn gets the
    // valid range 0..0 rather than failing on an inverted range.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialIndex.coerceIn(0, maxOf(items.size - 1, 0)),
    )
    // fillMaxWidth is chained after the caller's modifier. The 16dp padding insets only the first
    // and last chips, while the 8dp spacing goes only between chips.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // No key is given, so each chip's remembered state is tied to its position in the list
        // rather than to the item itself.
        items(items = items) { item -> chip(item) }
    }
}

/**
 * A selectable tab chip with optional leading [icon], optional long-press [onLongClick], and a
 * `Tab` role plus `selected` state so screen readers announce the chip's state.
 *
 * A Material3 [FilterChip] draws the chip with its own semantics cleared; an overlay on top of it
 * owns the click, long-click, haptic and semantics handling. The label is kept to one line.
 */
@Composable
fun TabChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    /** Leading icon, or null when the tab has no icon. */
    icon: ImageVector? = null,
    /** Long-press action, or null when the chip has none. */
    onLongClick: (() -> Unit)? = null,
    /** Accessibility label of the long-click action. */
    longClickLabel: String? = null,
    /** Accessibility label of the click action. */
    clickLabel: String? = null,
) {
    // Read during composition so the long-click lambda below can capture it.
    val haptic = LocalHapticFeedback.current
    // Shared by the FilterChip and the overlay's combinedClickable: presses on the overlay are
    // emitted to this source, so the FilterChip still shows its press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // The caller's modifier sizes this Box around the FilterChip, so the overlay's matchParentSize
    // covers exactly the chip's bounds.
    Box(modifier = modifier) {
        // The chip's own semantics are cleared; role, selected state, description and actions
        // are provided by the overlay below.
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text(text = label, maxLines = 1) },
            modifier = Modifier.clearAndSetSemantics { },
            leadingIcon = icon?.let { iconVector ->
                // Decorative: the chip's label is published by the overlay's semantics.
                @Composable {
                    // FilterChipDefaults.IconSize keeps the icon at the size the chip's
                    // leading-icon slot expects.
                    Icon(
                        imageVector = iconVector,
                        contentDescription = null,
                        modifier = Modifier.size(FilterChipDefaults.IconSize),
                    )
                }
            },
            interactionSource = interactionSource,
        )
        // Invisible overlay covering the whole chip; declared after the chip so it receives the
        // pointer input. It carries Role.Tab, the click actions, the label and the selected state.
        Box(
            modifier = Modifier
                .matchParentSize()
                .combinedClickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = true,
                    onClickLabel = clickLabel,
                    role = Role.Tab,
                    onLongClickLabel = longClickLabel,
                    onLongClick = onLongClick?.let {
                        {
                            // The haptic plays only for chips with a long-press action, and it
                            // plays before that action runs. When onLongClick is null, no
                            // long-click handler is installed at all.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            // it is the non-null onLongClick captured by the surrounding let.
                            it()
                        }
                    },
                    onClick = onClick,
                )
                .semantics(mergeDescendants = false) {
                    // Because the chip's semantics are cleared, this is the only place the label
                    // reaches screen readers.
                    contentDescription = label
                    // The this qualifier is needed because the Boolean parameter named selected
                    // shadows the semantics property.
                    this.selected = selected
                },
        )
    }
}
