/*
 * Draws a floating bottom navigation bar: a pill of page entries next to a round button that opens
 * a menu of actions above it. NavigationPillWithMenu owns the only shared state, the saveable
 * expanded flag. Entries, menu rows, the button, back presses and taps on the scrim all close the
 * menu by writing that flag. The pill's width comes from navigationWidthWithLabel, which measures
 * every label. That gives a steady width whichever entry is selected. PillEntry, ItemIcon,
 * FloatingSurface and MenuButton draw the pieces and share the size constants below.
 */
package de.dalbevik.design.myzel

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
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.dalbevik.design.R
import de.dalbevik.design.components.CountBadge
import de.dalbevik.design.components.FloatingKnob
import de.dalbevik.design.components.FloatingMenuEntry
import de.dalbevik.design.components.KeyStyle
import de.dalbevik.design.components.Led
import de.dalbevik.design.components.PillAction
import de.dalbevik.design.components.PillItem
import de.dalbevik.design.components.keyEdge
import de.dalbevik.design.components.pillBarHeight
import de.dalbevik.design.theme.DesignType
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.design.theme.emphasizedSpec

import dev.chrisbanes.haze.HazeInput
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.blur.HazeBlurStyle
import dev.chrisbanes.haze.blur.HazeColorEffect
import dev.chrisbanes.haze.blur.hazeBlur

// Floating navigation pill with an integrated menu.
val PillShape = RoundedCornerShape(22.dp)
/**
 * Used as the pill's height and also as the width kept free for the menu button at the right end.
 */
val PillHeight: Dp = pillBarHeight
/**
 * Minimum size of an entry, and the width counted for each collapsed entry when the pill width is
 * worked out.
 */
val ItemHeight: Dp = 44.dp
val PillPadding: Dp = 4.dp
val EntryIconSize: Dp = 22.dp
val ActiveEntryPadding: Dp = 12.dp
val EntryLedDiameter: Dp = 6.dp
val EntryGap: Dp = 4.dp
/**
 * Serves both as the horizontal space between pill and menu button and as the space between the
 * open menu and the button.
 */
val PillGap: Dp = 10.dp
val MenuShape = RoundedCornerShape(26.dp)
val KeyShape = RoundedCornerShape(24.dp)
val MenuWidth: Dp = 264.dp
val MenuEntryHeight: Dp = 48.dp

/**
 * Places the pill and the menu button along the bottom edge and shows the action menu above the
 * button while expanded. Selecting a page calls onSelect with the item's index; selectedIndex only
 * marks the highlighted entry.
 */
@Composable
fun NavigationPillWithMenu(
    items: List<PillItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    actions: List<PillAction>,
    icon: ImageVector,
    menuDescription: String,
    modifier: Modifier = Modifier,
    hazeState: HazeState? = null,
    enabled: Boolean = true,
    header: (@Composable () -> Unit)? = null,
    /** Custom menu-button icon; receives the expanded state. */
    menuIcon: (@Composable (Boolean) -> Unit)? = null,
) {
    // Saved with rememberSaveable, so an open menu stays open after the activity is recreated.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val ime = WindowInsets.isImeVisible
    // The bar hides while the soft keyboard is up or when disabled, and the effect then closes the
    // menu so it does not reappear open later.
    val visible = enabled && !ime
    LaunchedEffect(visible) { if (!visible) expanded = false }
    // Picking a different page dismisses the open menu.
    var lastSelectedIndex by rememberSaveable { mutableStateOf(selectedIndex) }
    LaunchedEffect(selectedIndex) {
        if (selectedIndex != lastSelectedIndex) {
            lastSelectedIndex = selectedIndex
            expanded = false
        }
    }
    // Enabled only while expanded, so Back closes the menu first and otherwise falls through to
    // other handlers.
    BackHandler(expanded) { expanded = false }

    val scrim by animateColorAsState(
        if (expanded) MaterialTheme.colorScheme.scrim.copy(alpha = 0.45f) else Color.Transparent,
        animationSpec = emphasizedSpec(),
        label = "menuScrim",
    )
    // The box fills the screen only while expanded, so the scrim and the tap-to-dismiss detector
    // cover everything; collapsed, it only takes the size of its content.
    Box(
        modifier = modifier
            .then(if (expanded) Modifier.fillMaxSize() else Modifier)
            .background(scrim)
            .then(
                if (expanded) Modifier.pointerInput(Unit) { detectTapGestures { expanded = false } }
                else Modifier
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The lambdas return the full height, so the bar slides in from just below its resting
        // place and slides back out the same way.
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(emphasizedSpec()) { it } + fadeIn(emphasizedSpec(), initialAlpha = 0.0f),
            exit = slideOutVertically(emphasizedSpec()) { it } + fadeOut(emphasizedSpec(), targetAlpha = 0.0f),
        ) {
            // Gives maxWidth after the navigation-bar inset and the 16dp side padding, which the
            // width math below needs.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            ) {
                // The pill is centred but must not reach under the menu button. Example: maxWidth
                // 360dp and availableWidth 300dp with a 281dp pill gives a centred offset of
                // 39.5dp, capped to 300 - 281 = 19dp. If the pill fills all the space the offset
                // is clamped to 0.
                val availableWidth = maxWidth - PillHeight - PillGap
                val pillWidth = navigationWidthWithLabel(items).coerceAtMost(availableWidth)
                val pillOffset = ((maxWidth - pillWidth) / 2).coerceAtMost(availableWidth - pillWidth).coerceAtLeast(0.dp)
                FloatingSurface(
                    shape = PillShape,
                    hazeState = hazeState,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = pillOffset)
                        .width(pillWidth)
                        .height(PillHeight),
                ) {
                    // selectableGroup pairs with the Tab role of each entry for accessibility;
                    // SpaceBetween spreads the entries across the fixed pill width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(PillPadding)
                            .selectableGroup(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Choosing an entry closes the menu before handing the index to the
                        // caller.
                        items.forEachIndexed { index, item ->
                            PillEntry(
                                item = item,
                                selected = index == selectedIndex,
                                onClick = { expanded = false; onSelect(index) },
                            )
                        }
                    }
                }
                // The column anchors to the bottom-right corner, so the menu stacks directly above
                // the button with its right edge lined up.
                Column(modifier = Modifier.align(Alignment.BottomEnd), horizontalAlignment = Alignment.End) {
                    // The transform origin (1, 1) is the bottom-right corner, so the menu grows
                    // out of the button, starting at 60% scale.
                    AnimatedVisibility(
                        visible = expanded,
                        enter = expandVertically(emphasizedSpec(), Alignment.Bottom) +
                            scaleIn(emphasizedSpec(), 0.6f, TransformOrigin(1f, 1f)) + fadeIn(emphasizedSpec(), 0f),
                        exit = shrinkVertically(emphasizedSpec(), Alignment.Bottom) +
                            scaleOut(emphasizedSpec(), 0.6f, TransformOrigin(1f, 1f)) + fadeOut(emphasizedSpec(), 0f),
                    ) {
                        FloatingSurface(
                            shape = MenuShape,
                            hazeState = hazeState,
                            modifier = Modifier.padding(bottom = PillGap),
                        ) {
                            Column(modifier = Modifier.width(MenuWidth).padding(8.dp), horizontalAlignment = Alignment.Start) {
                                // The optional header sits above the actions, with a 4dp gap.
                                header?.let { headerContent ->
                                    headerContent()
                                    Spacer(Modifier.height(4.dp))
                                }
                                // Every row but the last gets a divider.
                                actions.forEachIndexed { index, action ->
                                    FloatingMenuEntry(action, divider = index < actions.lastIndex) {
                                        // The menu closes before the action runs, so an action
                                        // that changes the screen does not find the menu still
                                        // open.
                                        expanded = false
                                        action.onClick()
                                    }
                                }
                            }
                        }
                    }
                    // The button toggles the menu; when it is open, tapping it again closes it
                    // just as the scrim does.
                    MenuButton(
                        icon = icon,
                        contentDescription = menuDescription,
                        actions = actions,
                        expanded = expanded,
                        hazeState = hazeState,
                        menuIcon = menuIcon,
                        onClick = { expanded = !expanded },
                    )
                }
            }
        }
    }
}

/**
 * Draws one navigation entry as a square icon key. When selected and emphasized, it widens into a
 * graphite key with an LED, the icon and the upper-cased label. With emphasized set to false, a
 * selected entry only changes colour.
 */
@Composable
fun PillEntry(item: PillItem, selected: Boolean, emphasized: Boolean = true, onClick: () -> Unit) {
    val colors = LocalDesignColors.current
    // Both colours animate, so the switch from one selected entry to the next fades instead of
    // jumping.
    val containerColor by animateColorAsState(
        if (selected) colors.graphiteKey else Color.Transparent,
        animationSpec = emphasizedSpec(),
        label = "pillEntry",
    )
    val contentColor by animateColorAsState(
        if (selected) colors.onGraphite else colors.onGraphiteMuted,
        animationSpec = emphasizedSpec(),
        label = "pillContent",
    )
    val haptics = LocalHapticFeedback.current
    // Clip comes before background and the selectable click area, so the fill and the ripple both
    // keep the rounded key shape.
    Box(
        modifier = Modifier
            .heightIn(min = ItemHeight)
            .widthIn(min = ItemHeight)
            .clip(KeyShape)
            .background(containerColor)
            .then(if (selected) Modifier.keyEdge(KeyStyle.GRAPHITE) else Modifier)
            .selectable(
                selected = selected,
                interactionSource = null,
                indication = ripple(),
                role = Role.Tab,
            ) {
                // The haptic tick fires before the caller's handler runs.
                haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                onClick()
            }
            .semantics(mergeDescendants = false) {
                contentDescription = item.label
            }
            .animateContentSize(animationSpec = emphasizedSpec()),
        contentAlignment = Alignment.Center,
    ) {
        val showDetails = selected && emphasized
        Row(
            modifier = Modifier
                .padding(
                    horizontal = if (showDetails) ActiveEntryPadding else (ItemHeight - EntryIconSize) / 2,
                    vertical = 0.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            if (showDetails) {
                Led(colors.signal, size = EntryLedDiameter)
                Spacer(Modifier.width(2.dp))
            }
            ItemIcon(item, contentColor)
            if (showDetails) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = item.label.uppercase(),
                    style = DesignType.label,
                    color = contentColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Shows an entry's icon with a count badge at its top-right corner. A null or zero count shows no
 * badge.
 */
@Composable
fun ItemIcon(item: PillItem, tint: Color) {
    Box(contentAlignment = Alignment.TopStart) {
        Icon(item.icon, contentDescription = null, modifier = Modifier.size(EntryIconSize), tint = tint)
        val count = item.badgeCount
        if (count != null && count > 0) {
            CountBadge(count, modifier = Modifier.align(Alignment.TopEnd).offset(x = 8.dp, y = (-7).dp))
        }
    }
}

/**
 * Returns the pill width that fits one expanded entry with the longest label plus the other
 * entries collapsed. Example with four items and a 60dp label: 8 + 12 + 132 + 24 + 12 + 2 + 22 + 8
 * + 60 + 1 = 281dp.
 */
@Composable
fun navigationWidthWithLabel(items: List<PillItem>): Dp {
    val measurer = rememberTextMeasurer()
    val textStyle = DesignType.label
    val density = LocalDensity.current
    // Labels are measured upper-cased in the label style, because that is how PillEntry draws
    // them. An empty list counts as 0dp here.
    val longestLabel = items.maxOfOrNull { item ->
        with(density) { measurer.measure(item.label.uppercase(), textStyle, maxLines = 1).size.width.toDp() }
    } ?: 0.dp
    return PillPadding * 2 + EntryGap * (items.size - 1) + ItemHeight * (items.size - 1) + ActiveEntryPadding * 2 +
        EntryLedDiameter * 2 + 2.dp + EntryIconSize + 8.dp + longestLabel + 1.dp
}

/**
 * Paints the shared backdrop of the pill, the menu and, through FloatingKnob, the button. It adds
 * an optional shadow, a blurred or solid bar colour, a dark-theme border and the graphite key
 * edge. It also sets the content colour for whatever it holds.
 */
@Composable
fun FloatingSurface(
    shape: Shape,
    hazeState: HazeState?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val effects = LocalDesignEffects.current
    val colors = LocalDesignColors.current
    val barColor = colors.bar
    val sampledBackground = MaterialTheme.colorScheme.background
    // Blur needs both the theme effect and a HazeState. This is why the non-null assertion below
    // cannot fail: it only runs when blur is true.
    val blur = effects.blur && hazeState != null
    CompositionLocalProvider(LocalContentColor provides colors.onGraphite) {
        Box(
            modifier = modifier
                .then(if (effects.shadows) Modifier.shadow(8.dp, shape, ambientColor = Color.Black, spotColor = Color.Black) else Modifier)
                .clip(shape)
                .then(
                    if (blur) Modifier.hazeBlur(
                        HazeInput.Sources(hazeState!!),
                        HazeBlurStyle {
                            blurRadius(24.dp)
                            backgroundColor(sampledBackground)
                            // A 92% bar-colour tint over the blurred backdrop keeps content
                            // readable while a hint of what lies behind shows through.
                            colorEffects(listOf(HazeColorEffect.tint(barColor.copy(alpha = 0.92f))))
                        },
                    ) else Modifier.background(barColor),
                )
                .then(if (colors.isDark) Modifier.border(1.dp, colors.barBorder, shape) else Modifier)
                .keyEdge(KeyStyle.GRAPHITE),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}

/**
 * Draws the menu button. The icon switches to a close mark while expanded, unless menuIcon is
 * given, and the accessibility description switches with it.
 */
@Composable
fun MenuButton(
    icon: ImageVector,
    contentDescription: String,
    actions: List<PillAction>,
    expanded: Boolean,
    hazeState: HazeState?,
    menuIcon: (@Composable (Boolean) -> Unit)?,
    onClick: () -> Unit,
) {
    val closeDescription = stringResource(R.string.nd_menu_close)
    val onGraphite = LocalDesignColors.current.onGraphite
    FloatingKnob(
        contentDescription = if (expanded) closeDescription else contentDescription,
        expanded = expanded,
        hazeState = hazeState,
        onClick = onClick,
    ) {
        // The badge shows the total of all action counts, with null counted as zero. For example,
        // counts 2, null and 3 show 5.
        val badge = actions.sumOf { it.badgeCount ?: 0 }
        // A custom menuIcon takes precedence and gets the expanded state, so it handles the closed
        // look itself.
        if (menuIcon != null) {
            menuIcon(expanded)
        } else if (expanded) {
            Icon(Icons.Rounded.Close, contentDescription = null, tint = onGraphite)
        } else {
            Icon(icon, contentDescription = null, tint = onGraphite)
        }
        // The combined badge is hidden while the menu is open, because the rows show their own
        // counts then.
        if (badge > 0 && !expanded) {
            CountBadge(badge, modifier = Modifier.align(Alignment.TopEnd).offset(x = (-8).dp, y = 8.dp))
        }
    }
}
