/*
 * Builds floating bottom chrome in Compose: a pill bar whose stations are selectable tabs, a menu
 * button that opens a pop-up list of actions above the bar, a round floating knob, and the rows,
 * labels, switches and badges used in floating menus. Most composables branch on
 * isDalbevikDesign() and draw either a Dalbevik variant or a graphite variant, each with its own
 * sizes, paddings and colours from LocalDesignColors. DalbevikPillWithMenu holds the only state,
 * a saveable menuOpen flag. It passes that flag down as the menu button's expanded flag, and entry
 * clicks, action clicks, back, outside taps, hiding and selection changes all clear it.
 * dalbevikBarWidth computes the bar width ahead of layout from the same dimension constants that
 * DalbevikPillEntry and the bar row use, so those constants and paddings must change together.
 */
package de.dalbevik.design.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.rememberTextMeasurer

import de.dalbevik.design.R
import de.dalbevik.design.theme.DesignType
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.emphasizedSpec
import de.dalbevik.design.theme.isDalbevikDesign

import dev.chrisbanes.haze.HazeState

/**
 * Width of the Dalbevik pill bar: one active entry with LED and its widest possible label,
 * the remaining entries as icon cells, the divider and the menu button.
 */
@Composable
fun dalbevikBarWidth(items: List<PillItem>): Dp {
    // The labels are measured with the same labelLarge style and single line as the Text in
    // DalbevikPillEntry, so the widest label fits without ellipsis. The clamp to maxWidth in the
    // caller can still shorten it.
    val measurer = rememberTextMeasurer()
    val style = MaterialTheme.typography.labelLarge
    val density = LocalDensity.current
    // The width is taken as the maximum over all items, because any item can become the selected
    // one. The bar therefore keeps one width whichever station is active. An empty list falls back
    // to 0.dp.
    val labelWidth = items.maxOfOrNull { item ->
        with(density) { measurer.measure(item.label, style, maxLines = 1).size.width.toDp() }
    } ?: 0.dp
    // Mirrors the active entry's padding and children: 9 start, twice the 6dp LED diameter, 5
    // spacer, 24 icon, 8 spacer, label, 14 end. With a 60dp widest label this gives 132dp.
    val activeWidth = DalbevikActiveStart + EntryLedDiameter * 2f +
        5.dp + DalbevikIconSize + 8.dp + labelWidth + DalbevikActiveEnd
    // Pill padding on both sides plus one 42dp cell and one 4dp gap for each non-active entry. For
    // three items this is 10 + 46 × 2 = 102dp. The return line then adds a gap, 9dp for the
    // divider (4dp padding on each side around its 1dp line), another gap, the 42dp menu button
    // and 1dp. That gives 102 + 132 + 4 + 9 + 4 + 42 + 1 = 294dp.
    val inactiveWidth = DalbevikPillPadding * 2f +
        (DalbevikItemHeight + EntryGap) * (items.size - 1)
    // Then the divider with its padding and the menu button
    return inactiveWidth + activeWidth + EntryGap + 9.dp + EntryGap + DalbevikItemHeight + 1.dp
}

/**
 * Height of the pill bar surface. PillHeight aliases it for the knob size outside the Dalbevik
 * design and for the menu's bottom offset.
 */
val pillBarHeight = 52.dp
/**
 * Minimum height shared by every menu row, switch and action alike, so rows line up whatever their
 * content.
 */
private val MenuEntryHeight = 48.dp
/**
 * Preferred menu width. DalbevikPillWithMenu clamps it to the available width before using it.
 */
private val MenuWidth = 264.dp

/**
 * One station of the pill bar. The selected entry gets a tinted background; while expanded it
 * also shows an LED and its label.
 */
@Composable
private fun DalbevikPillEntry(
    item: PillItem,
    selected: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    // Both background and content colour animate with the same emphasized spec, so a selection
    // change cross-fades the tint and the icon colour together.
    val background by animateColorAsState(
        if (selected) colorScheme.primaryContainer else Color.Transparent,
        emphasizedSpec(),
        label = "pillEntry",
    )
    val colors = LocalDesignColors.current
    val content by animateColorAsState(
        if (selected) colorScheme.onPrimaryContainer else colors.onPillVariant,
        emphasizedSpec(),
        label = "pillContent",
    )
    val feedback = LocalHapticFeedback.current
    // clip comes before background and selectable, so the tint and the ripple both stay inside the
    // rounded entry shape.
    Box(
        modifier = Modifier
            .heightIn(min = DalbevikItemHeight)
            .widthIn(min = DalbevikItemHeight)
            .clip(DalbevikEntryShape)
            .background(background)
            .selectable(
                selected = selected,
                role = Role.Tab,
                interactionSource = null,
                onClick = {
                    feedback.performHapticFeedback(HapticFeedbackType.SegmentTick)
                    onClick()
                },
                indication = ripple(),
            )
            .semantics { contentDescription = item.label }
            .animateContentSize(emphasizedSpec()),
        contentAlignment = Alignment.Center,
    ) {
        // Only the selected entry widens, and only while expanded. animateContentSize on the Box
        // animates the width change between the two layouts.
        val active = selected && expanded
        // Centres the icon in a square cell: (42 − 24) / 2 = 9dp on each side gives 9 + 24 + 9 =
        // 42dp, the width dalbevikBarWidth assumes for inactive entries.
        val inset = (DalbevikItemHeight - DalbevikIconSize) / 2
        Row(
            modifier = Modifier.padding(
                start = if (active) DalbevikActiveStart else inset,
                end = if (active) DalbevikActiveEnd else inset,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (active) {
                Led(color = colors.signal, size = EntryLedDiameter)
                Spacer(Modifier.width(5.dp))
            }
            // The icon itself has no content description. The entry's semantics already carry
            // item.label, so screen readers announce it once.
            ItemIcon(item, content, DalbevikIconSize)
            if (active) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = item.label,
                    color = content,
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * An entry icon, optionally carrying a numeric badge at its top-end corner.
 */
@Composable
internal fun ItemIcon(item: PillItem, tint: Color, size: Dp = EntryIconSize) {
    // The icon keeps its top-start place, and the badge is aligned separately, so adding a badge
    // never shifts the icon.
    Box(contentAlignment = Alignment.TopStart) {
        Icon(
            imageVector = item.icon,
            contentDescription = null,
            modifier = Modifier.size(size),
            tint = tint,
        )
        val count = item.badgeCount
        // A null, zero or negative count shows no badge.
        if (count != null && count > 0) {
            // The offset moves the badge 8dp right and 7dp up from the icon's top-end corner, so
            // it overhangs the icon instead of covering it.
            CountBadge(count, Modifier.align(Alignment.TopEnd).offset(8.dp, (-7).dp))
        }
    }
}

/**
 * Round floating button; looks pressed in while [expanded].
 */
@Composable
fun FloatingKnob(
    contentDescription: String,
    expanded: Boolean,
    hazeState: HazeState?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconContent: @Composable BoxScope.() -> Unit,
) {
    val feedback = LocalHapticFeedback.current
    // The knob is 56dp in the Dalbevik design and otherwise matches the 52dp pill bar height.
    val size = if (isDalbevikDesign()) DalbevikKnobSize else PillHeight
    FloatingSurface(CircleShape, hazeState, modifier.size(size)) {
        // pressedIn is applied before clickable. Its fill is drawn under the ripple and the icon,
        // and its shadow is drawn over them.
        Box(
            modifier = Modifier
                .size(size)
                .pressedIn(expanded)
                .clickable(
                    role = Role.Button,
                    interactionSource = null,
                    onClick = {
                        feedback.performHapticFeedback(HapticFeedbackType.ContextClick)
                        onClick()
                    },
                    indication = ripple(),
                )
                .semantics { this.contentDescription = contentDescription },
            contentAlignment = Alignment.Center,
            content = iconContent,
        )
    }
}

/** Section heading inside a floating menu. */
@Composable
fun FloatingMenuLabel(label: String) {
    val colors = LocalDesignColors.current
    // Only the start inset and the colour depend on the design. The other paddings are the same in
    // both variants.
    val nd = isDalbevikDesign()
    MonoLabel(
        text = label,
        modifier = Modifier.padding(
            start = if (nd) DalbevikMenuPadding else 10.dp,
            top = 10.dp,
            end = 10.dp,
            bottom = 2.dp,
        ),
        color = if (nd) colors.onPillVariant else colors.onGraphiteMuted,
        style = DesignType.labelSmall,
    )
}

/**
 * A labelled switch row in a floating menu; the whole row toggles. Outside the Dalbevik design
 * an optional hairline is drawn under the row.
 */
@Composable
fun FloatingMenuSwitch(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    divider: Boolean = false,
) {
    val colors = LocalDesignColors.current
    val nd = isDalbevikDesign()
    val baseColor = if (nd) colors.onPill else colors.onGraphite
    // Disabled rows dim only the label colour to 38% alpha. The Switch dims itself through its
    // disabled colours.
    val labelColor = if (enabled) baseColor else baseColor.copy(alpha = 0.38f)
    val dividerColor = colors.onGraphite.copy(alpha = 0.10f)
    // The modifier order matters. drawWithContent comes first, so the hairline spans the full row
    // width including the horizontal padding. toggleable comes before padding, so the whole row,
    // padding included, is the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = MenuEntryHeight)
            .drawWithContent {
                drawContent()
                // The hairline is drawn after the content, as a 1dp strip along the bottom edge.
                // The Dalbevik design never draws it, even when divider is true.
                if (divider && !nd) {
                    drawRect(
                        color = dividerColor,
                        topLeft = Offset(0f, size.height - 1.dp.toPx()),
                        size = Size(size.width, 1.dp.toPx()),
                    )
                }
            }
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            )
            .padding(
                start = if (nd) DalbevikMenuPadding else 10.dp,
                end = if (nd) 12.dp else 6.dp,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take the remaining width, which pushes the switch to the end
        // of the row.
        Text(text = label, modifier = Modifier.weight(1f), color = labelColor, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.width(12.dp))
        // onCheckedChange is null, so the Switch only displays state. Taps anywhere on the row go
        // through the row's toggleable, which calls the caller's onCheckedChange with the inverted
        // value.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            colors = if (nd) signalSwitchColors() else graphiteSwitchColors(),
        )
    }
}

// Menu row in the Dalbevik design: icon, label and either a count badge or a value.
@Composable
private fun DalbevikMenuEntry(action: PillAction, onClick: () -> Unit) {
    val colors = LocalDesignColors.current
    val feedback = LocalHapticFeedback.current
    // Disabled actions dim both icon and text to 38% alpha. clickable is also disabled, so taps
    // are ignored.
    val fg = if (action.enabled) colors.onPill else colors.onPill.copy(alpha = 0.38f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = MenuEntryHeight)
            .clickable(
                enabled = action.enabled,
                role = Role.Button,
                interactionSource = null,
                onClick = {
                    feedback.performHapticFeedback(HapticFeedbackType.ContextClick)
                    onClick()
                },
                indication = ripple(),
            )
            .padding(horizontal = DalbevikMenuPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = action.icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = fg,
        )
        Spacer(Modifier.width(16.dp))
        // weight(1f) fills the remaining width, so the badge or value sits flush at the row's end.
        Text(
            text = action.contentDescription,
            modifier = Modifier.weight(1f),
            color = fg,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A positive badge count wins over value, and a null badge count counts as 0. An action
        // with both shows only the badge.
        val count = action.badgeCount ?: 0
        if (count > 0) {
            Spacer(Modifier.width(12.dp))
            CountBadge(count)
        } else {
            action.value?.let {
                Spacer(Modifier.width(12.dp))
                Text(text = it, color = colors.onPillVariant, maxLines = 1, style = DesignType.value)
            }
        }
    }
}

/**
 * onClick defaults to the action's own callback. DalbevikPillWithMenu passes a wrapper that first
 * closes the menu. Every caller goes through this entry point, which picks the row style for the
 * current design.
 */
@Composable
fun FloatingMenuEntry(
    action: PillAction,
    divider: Boolean = false,
    onClick: () -> Unit = action.onClick,
) {
    // The Dalbevik design has its own row; otherwise a graphite row with a round key.
    if (isDalbevikDesign()) {
        // The early return keeps the graphite locals below from being read in the Dalbevik
        // design.
        DalbevikMenuEntry(action, onClick)
        return
    }

    val colors = LocalDesignColors.current
    val feedback = LocalHapticFeedback.current
    val fg = if (action.enabled) colors.onGraphite else colors.onGraphite.copy(alpha = 0.38f)
    // Hairline under the row when the caller asks for a divider.
    val dividerColor = colors.onGraphite.copy(alpha = 0.10f)
    // drawWithContent comes before clickable and padding, so the divider runs under the whole row,
    // including its 6dp and 10dp insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = MenuEntryHeight)
            .drawWithContent {
                drawContent()
                if (divider) {
                    drawRect(
                        color = dividerColor,
                        topLeft = Offset(0f, size.height - 1.dp.toPx()),
                        size = Size(size.width, 1.dp.toPx()),
                    )
                }
            }
            .clickable(
                enabled = action.enabled,
                role = Role.Button,
                interactionSource = null,
                onClick = {
                    feedback.performHapticFeedback(HapticFeedbackType.ContextClick)
                    onClick()
                },
                indication = ripple(),
            )
            .padding(start = 6.dp, end = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Round 34dp key behind an 18dp icon. The key keeps full colour even when the action is
        // disabled; only the icon tint dims.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(colors.graphiteKey)
                .keyEdge(KeyStyle.GRAPHITE),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = action.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = fg,
            )
        }
        Spacer(Modifier.width(10.dp))
        // fill = false lets the label shrink to its text instead of taking all the free width. A
        // badge or value then follows the label directly rather than sitting at the row's end.
        // When space runs out, the label still ellipsizes.
        Text(
            text = action.contentDescription,
            modifier = Modifier.weight(1f, fill = false),
            color = fg,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Same precedence as the Dalbevik row: a positive badge replaces the value, and a null
        // badge count counts as 0.
        val count = action.badgeCount ?: 0
        if (count > 0) {
            Spacer(Modifier.width(12.dp))
            CountBadge(count)
        } else {
            // The graphite variant upper-cases the value and shows it in the muted small label
            // style.
            action.value?.let {
                Spacer(Modifier.width(12.dp))
                Text(
                    text = it.uppercase(),
                    color = colors.onGraphiteMuted,
                    maxLines = 1,
                    style = DesignType.labelSmall,
                )
            }
        }
    }
}

/**
 * Menu toggle at the end of the pill bar. Shows a close icon while [expanded] and, while closed,
 * the summed badge count of all [actions].
 */
@Composable
private fun DalbevikMenuButton(
    icon: ImageVector,
    description: String,
    actions: List<PillAction>,
    expanded: Boolean,
    iconContent: (@Composable (Boolean) -> Unit)?,
    onClick: () -> Unit,
) {
    // Read during composition because the semantics lambda below cannot call stringResource.
    val closeDescription = stringResource(R.string.nd_menu_close)
    val colors = LocalDesignColors.current
    val feedback = LocalHapticFeedback.current
    // pressedIn is applied after clip, so the pressed fill and shadow stay inside the 8dp rounded
    // square of the button.
    Box(
        modifier = Modifier
            .size(DalbevikItemHeight)
            .clip(DalbevikEntryShape)
            .pressedIn(expanded)
            .clickable(
                role = Role.Button,
                interactionSource = null,
                onClick = {
                    feedback.performHapticFeedback(HapticFeedbackType.ContextClick)
                    onClick()
                },
                indication = ripple(),
            )
            .semantics { contentDescription = if (expanded) closeDescription else description },
        contentAlignment = Alignment.Center,
    ) {
        // Sums every action's badge count, with null as 0. For example, counts 2, null and 3 give
        // a badge of 5.
        val badge = actions.sumOf { it.badgeCount ?: 0 }
        // Custom iconContent replaces both default icons and receives expanded, so it must draw
        // its own open and closed look.
        if (iconContent != null) {
            iconContent(expanded)
        } else if (expanded) {
            Icon(Icons.Rounded.Close, null, tint = colors.onPill)
        } else {
            Icon(icon, null, tint = colors.onPillVariant)
        }
        // The summed badge is shown only while the menu is closed. Once open, each row shows its
        // own badge.
        if (badge > 0 && !expanded) {
            CountBadge(badge, Modifier.align(Alignment.TopEnd).offset(2.dp, (-2).dp))
        }
    }
}

/**
 * Bottom pill bar with one entry per station and a menu button that opens a pop-up list of
 * actions above the bar. The bar hides while the keyboard is visible; the menu closes on back,
 * on a tap outside it, when the bar hides and when the selection changes.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DalbevikPillWithMenu(
    items: List<PillItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    actions: List<PillAction>,
    menuIcon: ImageVector,
    menuDescription: String,
    modifier: Modifier,
    hazeState: HazeState?,
    visible: Boolean,
    menuHeader: (@Composable () -> Unit)?,
    menuIconContent: (@Composable (Boolean) -> Unit)?,
) {
    val imeVisible = WindowInsets.isImeVisible
    // The bar counts as hidden while the keyboard is up, even if the caller asks for it to be
    // visible.
    val pillVisible = visible && !imeVisible

    // rememberSaveable keeps the flag across configuration changes. Every closing path below
    // writes false to it.
    var menuOpen by rememberSaveable { mutableStateOf(false) }
    // The menu sits inside the bar's AnimatedVisibility. Without this reset, a hidden bar would
    // leave the flag set, the back handler and tap catcher active, and the menu would reappear
    // when the bar returns.
    LaunchedEffect(pillVisible) { if (!pillVisible) menuOpen = false }
    // Changing the selection closes the menu.
    var lastSelectedIndex by rememberSaveable { mutableStateOf(selectedIndex) }
    LaunchedEffect(selectedIndex) {
        if (selectedIndex != lastSelectedIndex) {
            lastSelectedIndex = selectedIndex
            menuOpen = false
        }
    }
    // Enabled only while the menu is open, so back presses otherwise fall through to other
    // handlers.
    BackHandler(enabled = menuOpen) { menuOpen = false }
    // While the menu is open, a tap outside it closes it.
    Box(
        modifier = modifier
            .then(
                if (menuOpen) {
                    // The full-size tap catcher exists only while the menu is open. Taps that the
                    // bar or menu rows consume do not reach it.
                    Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) { detectTapGestures(onTap = { menuOpen = false }) }
                } else Modifier
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The lambdas return the full height, so the bar slides out by exactly its own height
        // while fading.
        AnimatedVisibility(
            visible = pillVisible,
            enter = slideInVertically(emphasizedSpec()) { it } + fadeIn(emphasizedSpec()),
            exit = slideOutVertically(emphasizedSpec()) { it } + fadeOut(emphasizedSpec()),
        ) {
            // maxWidth is the width left after the navigation bar inset and the 16dp side padding.
            // Both widths below are clamped to it.
            BoxWithConstraints(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            ) {
                // Clamping keeps the bar on screen when its measured width is wider than the space
                // available. The active label then ellipsizes.
                val pillWidth = dalbevikBarWidth(items).coerceAtMost(maxWidth)
                // For example, a 294dp bar and a 264dp menu give an offset of (294 − 264) / 2 =
                // 15dp. The menu centre moves 15dp right, so its right edge is at 15 + 132 = 147dp
                // from centre, the same as the bar's. A bar narrower than the menu gives a
                // negative offset, which moves the menu left.
                val menuWidth = MenuWidth.coerceAtMost(maxWidth)
                // The menu floats a gap above the centred bar, its right edge aligned with the bar's.
                AnimatedVisibility(
                    visible = menuOpen,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(x = (pillWidth - menuWidth) / 2)
                        .padding(bottom = DalbevikMenuGap + PillHeight),
                    enter = expandVertically(emphasizedSpec(), Alignment.Bottom, clip = false) +
                        scaleIn(
                            animationSpec = emphasizedSpec(),
                            initialScale = 0.6f,
                            transformOrigin = TransformOrigin(1f, 1f),
                        ) +
                        fadeIn(emphasizedSpec()),
                    exit = shrinkVertically(emphasizedSpec(), Alignment.Bottom, clip = false) +
                        scaleOut(
                            animationSpec = emphasizedSpec(),
                            targetScale = 0.6f,
                            transformOrigin = TransformOrigin(1f, 1f),
                        ) +
                        fadeOut(emphasizedSpec()),
                ) {
                    // The same shape and haze state as the bar give the menu the same surface
                    // look.
                    FloatingSurface(DalbevikPillShape, hazeState) {
                        Column(
                            modifier = Modifier
                                .width(menuWidth)
                                .padding(vertical = 6.dp),
                            verticalArrangement = Arrangement.Top,
                        ) {
                            // The header is optional. When it is present, it sits in its own
                            // padded box above the actions.
                            if (menuHeader != null) {
                                Box(
                                    modifier = Modifier.padding(start = 8.dp, top = 2.dp, end = 8.dp, bottom = 6.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) { menuHeader() }
                            }
                            // Each row closes the menu before running the action, so the action
                            // can navigate or open other UI without the menu staying open.
                            actions.forEach { action ->
                                FloatingMenuEntry(
                                    action = action,
                                    onClick = {
                                        menuOpen = false
                                        action.onClick()
                                    },
                                )
                            }
                        }
                    }
                }

                // The bar has a fixed width and height, so selecting a different station never
                // resizes it; only the entries inside re-layout.
                FloatingSurface(
                    shape = DalbevikPillShape,
                    hazeState = hazeState,
                    modifier = Modifier.align(Alignment.BottomCenter).width(pillWidth).height(PillHeight),
                ) {
                    // spacedBy puts one EntryGap between the entry group, the divider and the menu
                    // button. These are the two gaps dalbevikBarWidth adds.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(DalbevikPillPadding),
                        horizontalArrangement = Arrangement.spacedBy(EntryGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The entry group takes all width left after the divider and button.
                        // SpaceBetween spreads the entries if that width exceeds their natural
                        // size. selectableGroup lets accessibility services treat the tabs as one
                        // group.
                        Row(
                            modifier = Modifier.weight(1f).selectableGroup(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // expanded is always true here, so the selected entry always shows its
                            // LED and label.
                            items.forEachIndexed { index, item ->
                                DalbevikPillEntry(
                                    item = item,
                                    selected = index == selectedIndex,
                                    expanded = true,
                                    onClick = {
                                        menuOpen = false
                                        onSelect(index)
                                    },
                                )
                            }
                        }

                        // Divider between the entries and the menu button.
                        Box(
                            Modifier
                                .padding(horizontal = 4.dp)
                                .width(1.dp)
                                .height(DalbevikDividerHeight)
                                .background(LocalDesignColors.current.divider),
                        )
                        // The button receives menuOpen as expanded, so its icon, pressed look and
                        // badge all follow the same flag it toggles.
                        DalbevikMenuButton(
                            icon = menuIcon,
                            description = menuDescription,
                            actions = actions,
                            expanded = menuOpen,
                            iconContent = menuIconContent,
                            onClick = { menuOpen = !menuOpen },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Small rounded badge showing [count] on the signal colour.
 */
@Composable
fun CountBadge(count: Int, modifier: Modifier = Modifier) {
    val colors = LocalDesignColors.current
    // A minimum of 16 × 16 with 8dp corners makes a circle for one digit. Longer numbers widen it
    // into a pill through the 4dp side padding.
    Box(
        modifier = modifier
            .heightIn(min = 16.dp)
            .widthIn(min = 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(colors.signal)
            .padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The number is shown in full; there is no upper cap, so large counts widen the badge.
        Text(
            text = count.toString(),
            color = colors.onSignal,
            style = DesignType.label.copy(fontSize = 10.sp, letterSpacing = 0.sp),
        )
    }
}

// Shared dimensions
private val EntryLedDiameter = 6.dp
/**
 * Default icon size for ItemIcon callers that pass no size; the Dalbevik pill entries pass
 * DalbevikIconSize instead.
 */
private val EntryIconSize = 22.dp

// Dalbevik dimensions
private val DalbevikPillShape = RoundedCornerShape(12.dp)
/**
 * Shape for pill entries and the menu button, so the tint, ripple and pressed look share the same
 * corners.
 */
private val DalbevikEntryShape = RoundedCornerShape(8.dp)
/**
 * Inner padding of the bar. dalbevikBarWidth counts it twice, once for each side.
 */
private val DalbevikPillPadding = 5.dp
/**
 * Side of an inactive entry cell and of the menu button. dalbevikBarWidth relies on this value
 * matching the entries' layout.
 */
private val DalbevikItemHeight = 42.dp
private val DalbevikIconSize = 24.dp
/**
 * Start and end padding of the active entry. They are unequal, and dalbevikBarWidth must use the
 * same two values.
 */
private val DalbevikActiveStart = 9.dp
private val DalbevikActiveEnd = 14.dp
/**
 * Gap between the bar's children. dalbevikBarWidth also uses it once per inactive entry.
 */
private val EntryGap = 4.dp

private val DalbevikDividerHeight = 24.dp
private val DalbevikMenuGap = 12.dp
/**
 * Start inset for Dalbevik menu rows and labels, shared so their text lines up.
 */
private val DalbevikMenuPadding = 18.dp
private val DalbevikKnobSize = 56.dp
/**
 * Alias so knob sizing and menu offset follow the bar height.
 */
private val PillHeight = pillBarHeight

/**
 * Composable because it reads the design flag and colours from composition locals. It must be
 * called from composition, not inside a draw lambda.
 */
@Composable
private fun Modifier.pressedIn(expanded: Boolean): Modifier {
    // When not expanded, the modifier is returned unchanged, so nothing extra is drawn.
    if (!expanded) return this
    if (isDalbevikDesign()) {
        // Pressed fill behind the content, then a short shadow falling from the top edge.
        val lit = LocalDesignColors.current.pressed
        // The fill is drawn before the content, and a 22% black gradient is drawn over it. The
        // gradient fades to transparent within the top 6dp, whatever the height.
        return drawWithContent {
            drawRect(lit)
            drawContent()
            drawRect(
                Brush.verticalGradient(
                    0f to Color.Black.copy(alpha = 0.22f),
                    1f to Color.Transparent,
                    endY = 6.dp.toPx(),
                )
            )
        }
    }
    // The graphite look draws no fill, only a stronger 55% shadow over the top 45% of the height.
    // On a 52dp knob that covers about 23dp.
    return drawWithContent {
        drawContent()
        drawRect(
            Brush.verticalGradient(
                0f to Color.Black.copy(alpha = 0.55f),
                1f to Color.Transparent,
                endY = size.height * 0.45f,
            )
        )
    }
}

// Switch colours for the graphite menu: light thumb, signal track when checked, dark track when off.
@Composable
private fun graphiteSwitchColors(): SwitchColors {
    val accent = LocalDesignColors.current.signal
    val thumb = Color(0xFFF3F3F0)

    val offTrack = Color(0xFF3A3A36)

    // Every disabled colour is its enabled counterpart at 38% alpha, so disabled switches keep the
    // same hues, only faded.
    return SwitchDefaults.colors(
        checkedThumbColor = thumb,
        checkedTrackColor = accent,
        checkedBorderColor = accent,
        checkedIconColor = accent,
        uncheckedThumbColor = thumb,
        uncheckedTrackColor = offTrack,
        uncheckedBorderColor = offTrack,
        disabledCheckedThumbColor = thumb.copy(alpha = 0.38f),
        disabledCheckedTrackColor = accent.copy(alpha = 0.38f),
        disabledUncheckedThumbColor = thumb.copy(alpha = 0.38f),
        disabledUncheckedTrackColor = offTrack.copy(alpha = 0.38f),
        disabledUncheckedBorderColor = offTrack.copy(alpha = 0.38f)
    )
}
