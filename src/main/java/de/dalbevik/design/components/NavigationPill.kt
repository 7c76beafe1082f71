/*
 * Draws a floating bottom navigation bar and a global menu. The row of selectable entries is
 * centred at the bottom, and a round button at the bottom end opens a column of actions above
 * itself. NavigationPillWithMenu owns the only internal state, menuExpanded, while the selected
 * index stays with the caller. Labels appear on the selected entry only when the width estimate
 * from navigationWidthWithLabel fits between two button-wide margins. Every surface is drawn by
 * FloatingSurface, which either blurs what lies behind it through haze or fills a solid colour.
 * Hiding the bar, by passing visible = false or opening the keyboard, also collapses the menu.
 */
package de.dalbevik.design.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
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
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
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
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.design.theme.emphasizedSpec
import dev.chrisbanes.haze.HazeInput
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.blur.HazeBlurStyle
import dev.chrisbanes.haze.blur.HazeColorEffect
import dev.chrisbanes.haze.blur.hazeBlur

/**
 * The corner radius of 26dp is half of PillHeight, so the pill's ends are fully round.
 */
private val PillShape = RoundedCornerShape(26.dp)
private val PillHeight = 52.dp
/**
 * ItemHeight plus PillPadding on top and bottom (42 + 5 + 5) equals PillHeight, so entries fill
 * the pill's height exactly.
 */
private val ItemHeight = 42.dp
private val PillPadding = 5.dp
/**
 * Spacing between entries in the row, also counted in the width estimate below.
 */
private val EntryGap = 4.dp

/** Abstand zwischen navigation-pill und menu button. */
private val PillGap = 12.dp

/** Form des ausgeklappten Menüs. */
private val MenuShape = RoundedCornerShape(26.dp)

/** Liefert ein über Recompositions hinweg gemerktes [PillScrollBehavior]. */
@Composable
fun rememberPillScrollBehavior(): PillScrollBehavior = remember { PillScrollBehavior() }

/**
 * Benötigte Breite der Pill, wenn das breiteste Label des ausgewählten
 * Eintrags angezeigt wird.
 */
@Composable
fun navigationWidthWithLabel(items: List<PillItem>): Dp {
    // Measures labels with the same labelLarge style that PillEntry uses to draw them, so the
    // estimate matches the drawn text.
    val textMeasurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelLarge
    val density = LocalDensity.current
    // Takes the widest label over all items, because any item may become the selected one; an
    // empty list gives 0.dp here.
    val textWidth = with(density) {
        items.maxOfOrNull { item ->
            textMeasurer.measure(item.label, style = labelStyle, maxLines = 1).size.width.toDp()
        } ?: 0.dp
    }

    // Mirrors PillEntry's layout: outer padding, gaps, the unselected entries at their minimum
    // ItemHeight width, then the selected entry (14dp padding, 24dp icon, 8dp spacer, text, 14dp
    // padding). Example: 4 items with a 60dp widest label give 10 + 12 + 126 + 14 + 24 + 8 + 60 +
    // 14 = 268dp.
    return PillPadding * 2 +
        (EntryGap * (items.size - 1)) +
        ItemHeight * (items.size - 1) +
        14.dp +
        24.dp +
        8.dp +
        textWidth +
        14.dp
}

/**
 * Primärnavigation plus globales Menü.
 *
 * State Hoisting: selectedIndex und onItemSelected kommen von außen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("LongMethod", "LongParameterList")
@Composable
fun NavigationPillWithMenu(
    items: List<PillItem>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    actions: List<PillAction>,
    menuIcon: ImageVector,
    menuDescription: String,
    modifier: Modifier = Modifier,
    hazeState: HazeState? = null,
    /**
     * false = Pill wird ausgeblendet, true = Pill wird eingeblendet. Solange
     * die Tastatur sichtbar ist, bleibt die Pill ausgeblendet.
     */
    visible: Boolean = true,
) {
    // True while the soft keyboard occupies window insets.
    val imeVisible = WindowInsets.isImeVisible
    // The bar is only shown when the caller allows it and no keyboard is open.
    val geometryEnabled = visible && !imeVisible
    // rememberSaveable keeps the menu open or closed across configuration changes.
    var menuExpanded by rememberSaveable { mutableStateOf(false) }

    // Collapses the menu whenever the bar hides, so it does not reappear already open when the bar
    // comes back.
    LaunchedEffect(geometryEnabled) {
        if (!geometryEnabled) menuExpanded = false
    }
    // While the menu is open, Back closes it instead of reaching other back handlers.
    BackHandler(enabled = menuExpanded) { menuExpanded = false }

    // The scrim fades to the theme scrim at 20% alpha when open and back to transparent when
    // closed.
    val scrimColor by animateColorAsState(
        targetValue = if (menuExpanded) {
            MaterialTheme.colorScheme.scrim.copy(alpha = 0.20F)
        } else {
            Color.Transparent
        },
        animationSpec = emphasizedSpec(),
        label = "menuScrim",
    )

    // Only when expanded does the box fill the available size, so the scrim covers the screen and
    // catches taps; when collapsed, this modifier chain adds no full-size layout or tap handling.
    Box(
        modifier = modifier
            .then(if (menuExpanded) Modifier.fillMaxSize() else Modifier)
            .background(scrimColor)
            .then(
                if (menuExpanded) {
                    Modifier.pointerInput(Unit) {
                        // A tap that reaches the scrim closes the menu.
                        detectTapGestures { menuExpanded = false }
                    }
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Slides the bar in and out by its own full height from below, combined with a fade.
        AnimatedVisibility(
            visible = geometryEnabled,
            enter = slideInVertically(initialOffsetY = { it }, animationSpec = emphasizedSpec()) +
                fadeIn(animationSpec = emphasizedSpec(), initialAlpha = 0F),
            exit = slideOutVertically(targetOffsetY = { it }, animationSpec = emphasizedSpec()) +
                fadeOut(animationSpec = emphasizedSpec(), targetAlpha = 0F),
        ) {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            ) {
                // Reserves a button width plus gap on both sides, so the centred pill cannot reach
                // the menu button at the end.
                val startActionWidth = PillHeight + PillGap
                val navigationWidth = navigationWidthWithLabel(items)
                // Example: maxWidth 328dp minus 2 × 64dp leaves 200dp; a 268dp estimate exceeds
                // it, so entries show icons only.
                val availableNavigationWidth = maxWidth - startActionWidth * 2
                val showLabels = navigationWidth <= availableNavigationWidth

                FloatingSurface(
                    shape = PillShape,
                    hazeState = hazeState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .height(PillHeight),
                ) {
                    Row(
                        modifier = Modifier
                            .padding(PillPadding)
                            .selectableGroup(),
                        horizontalArrangement = Arrangement.spacedBy(EntryGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Exactly one entry is selected when selectedIndex is in range; an
                        // out-of-range value selects none.
                        items.forEachIndexed { index, entry ->
                            PillEntry(
                                item = entry,
                                selected = index == selectedIndex,
                                showLabel = showLabels,
                                onClick = { onItemSelected(index) },
                            )
                        }
                    }
                }

                // Stacks the menu above the button at the bottom end, so the menu opens upward
                // from the button.
                Column(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End,
                ) {
                    // Grows from the bottom edge and scales from the bottom-right corner
                    // (TransformOrigin(1, 1)), so the menu appears to come out of the button; clip
                    // = false keeps the scaled content and shadow from being cut off.
                    AnimatedVisibility(
                        visible = menuExpanded,
                        enter = expandVertically(
                            animationSpec = emphasizedSpec(),
                            expandFrom = Alignment.Bottom,
                            clip = false,
                        ) +
                            scaleIn(
                                animationSpec = emphasizedSpec(),
                                initialScale = 0.6F,
                                transformOrigin = TransformOrigin(1F, 1F),
                            ) +
                            fadeIn(animationSpec = emphasizedSpec(), initialAlpha = 0F),
                        exit = shrinkVertically(
                            animationSpec = emphasizedSpec(),
                            shrinkTowards = Alignment.Bottom,
                            clip = false,
                        ) +
                            scaleOut(
                                animationSpec = emphasizedSpec(),
                                targetScale = 0.6F,
                                transformOrigin = TransformOrigin(1F, 1F),
                            ) +
                            fadeOut(animationSpec = emphasizedSpec(), targetAlpha = 0F),
                    ) {
                        FloatingSurface(
                            shape = MenuShape,
                            hazeState = hazeState,
                            modifier = Modifier.padding(bottom = PillGap),
                        ) {
                            // IntrinsicSize.Max sizes the column to its widest entry, and each
                            // MenuEntry fills that width, so all rows share one width and one
                            // ripple width.
                            Column(
                                modifier = Modifier.padding(PillPadding).width(IntrinsicSize.Max),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Each action closes the menu before its own onClick runs.
                                actions.forEach { action ->
                                    MenuEntry(
                                        action = action,
                                        onClick = {
                                            menuExpanded = false
                                            action.onClick()
                                        },
                                    )
                                }
                            }
                        }
                    }

                    // The button toggles menuExpanded; it also closes the menu by the same toggle.
                    MenuButton(
                        icon = menuIcon,
                        openDescription = menuDescription,
                        actions = actions,
                        expanded = menuExpanded,
                        hazeState = hazeState,
                        onClick = { menuExpanded = !menuExpanded },
                    )
                }
            }
        }
    }
}

@Composable
private fun PillEntry(
    item: PillItem,
    selected: Boolean,
    showLabel: Boolean = true,
    onClick: () -> Unit,
) {
    // Only the selected entry gets a filled container; others stay transparent, and changes
    // animate.
    val containerColor by animateColorAsState(
        targetValue = if (selected) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            Color.Transparent
        },
        animationSpec = emphasizedSpec(),
        label = "pillEntry",
    )
    val colorOnContainer by animateColorAsState(
        targetValue = if (selected) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
        animationSpec = emphasizedSpec(),
        label = "pillContent",
    )
    val haptics = LocalHapticFeedback.current
    // A label is drawn only on the selected entry, and only when the pill has room for it.
    val isLabelVisible = selected && showLabel
    // Aktiv bekommt einheitliche Innenabstaende (14dp/8dp). Wenn das Label
    // ausgeblendet ist, entsteht eine mittige Inhaltsgruppe mit kleineren Raendern.
    val horizontalPadding = if (isLabelVisible) 14.dp else 9.dp

    // The minimum size keeps entries at least ItemHeight square, and animateContentSize smooths
    // the width change when the label appears or disappears.
    Box(
        modifier = Modifier
            .heightIn(min = ItemHeight)
            .widthIn(min = ItemHeight)
            .clip(CircleShape)
            .background(containerColor)
            .selectable(
                selected = selected,
                onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                    onClick()
                },
                interactionSource = null,
                indication = ripple(),
                role = Role.Tab,
            )
            .semantics { contentDescription = item.label }
            .animateContentSize(animationSpec = emphasizedSpec()),
        contentAlignment = Alignment.Center,
    ) {
        // The padding sits inside the clipped, clickable box, so the ripple covers the whole
        // entry.
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ItemIcon(item, colorOnContainer)
            if (isLabelVisible) {
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = item.label,
                    style = MaterialTheme.typography.labelLarge,
                    color = colorOnContainer,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun MenuButton(
    icon: ImageVector,
    openDescription: String,
    actions: List<PillAction>,
    expanded: Boolean,
    hazeState: HazeState?,
    onClick: () -> Unit,
) {
    // Rotates the icon by 90° while the menu is open, animated with the same spec as the menu.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 90F else 0F,
        animationSpec = emphasizedSpec(),
        label = "menuButton",
    )
    val haptics = LocalHapticFeedback.current
    // Read here because stringResource is composable and cannot be called inside the semantics
    // block.
    val closeDescription = stringResource(R.string.nd_menu_close)

    FloatingSurface(
        shape = CircleShape,
        hazeState = hazeState,
        modifier = Modifier.size(PillHeight),
    ) {
        Box(
            modifier = Modifier
                .size(PillHeight)
                .clickable(
                    interactionSource = null,
                    indication = ripple(),
                    role = Role.Button,
                ) {
                    haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
                    onClick()
                }
                .semantics {
                    // Announces the open description while collapsed and the close description
                    // while expanded.
                    contentDescription = if (expanded) closeDescription else openDescription
                },
            contentAlignment = Alignment.Center,
        ) {
            val iconColor = MaterialTheme.colorScheme.onSurface
            Box(
                modifier = Modifier.rotate(rotation),
                contentAlignment = Alignment.TopStart,
            ) {
                // Expanded shows a close icon without a badge; collapsed shows the caller's icon
                // with a combined badge.
                when {
                    expanded -> Icon(Icons.Rounded.Close, contentDescription = null, tint = iconColor)

                    else -> {
                        // Adds all action badges, counting null as 0 and including disabled
                        // actions; the badge is shown only for a positive sum.
                        val totalBadge = actions.sumOf { action -> action.badgeCount ?: 0 }
                        if (totalBadge > 0) {
                            BadgedBox(badge = { Badge { Text(text = totalBadge.toString()) } }) {
                                Icon(icon, contentDescription = null, tint = iconColor)
                            }
                        } else {
                            Icon(icon, contentDescription = null, tint = iconColor)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MenuEntry(action: PillAction, onClick: () -> Unit) {
    val haptics = LocalHapticFeedback.current
    // Disabled actions are drawn at 38% alpha of onSurface.
    val contentColor = if (action.enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38F)
    }

    // Modifier order matters: clip before clickable bounds the ripple to the rounded row, and
    // padding after clickable keeps the padding inside the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = ItemHeight)
            .clip(CircleShape)
            .clickable(
                enabled = action.enabled,
                interactionSource = null,
                indication = ripple(),
                role = Role.Button,
            ) {
                haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
                onClick()
            }
            .padding(start = 12.dp, end = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ActionIcon(action, contentColor)
        Spacer(modifier = Modifier.width(16.dp))
        // The action's contentDescription doubles as the visible text of the row.
        Text(
            text = action.contentDescription,
            style = MaterialTheme.typography.labelLarge,
            color = contentColor,
            maxLines = 1,
        )
    }
}

@Composable
private fun ItemIcon(item: PillItem, tint: Color) {
    // Badges show only for a positive count; null or zero gives a plain icon.
    val count = item.badgeCount
    if (count != null && count > 0) {
        BadgedBox(badge = { Badge { Text(text = count.toString()) } }) {
            Icon(item.icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint)
        }
    } else {
        Icon(item.icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint)
    }
}

@Composable
private fun ActionIcon(action: PillAction, tint: Color) {
    // Same badge rule as ItemIcon, without the fixed 24dp size.
    val count = action.badgeCount
    if (count != null && count > 0) {
        BadgedBox(badge = { Badge { Text(text = count.toString()) } }) {
            Icon(action.icon, contentDescription = null, tint = tint)
        }
    } else {
        Icon(action.icon, contentDescription = null, tint = tint)
    }
}

@Composable
fun FloatingSurface(
    shape: Shape,
    hazeState: HazeState?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Design effects come from the theme's composition local and switch shadow and blur on or off.
    val effects = LocalDesignEffects.current
    val solidContainer = MaterialTheme.colorScheme.surfaceContainerHighest
    val baseColor = MaterialTheme.colorScheme.background
    // Blur needs both the effects flag and a haze state from the caller; otherwise a solid colour
    // is used.
    val canBlur = effects.blur && hazeState != null

    // The shadow is applied before clip, so it is drawn outside the shape; blur or background come
    // after clip, so they follow the shape.
    Box(
        modifier = modifier
            .then(if (effects.shadows) Modifier.shadow(6.dp, shape) else Modifier)
            .clip(shape)
            .then(
                if (canBlur) {
                    // The non-null assertion holds because canBlur already required hazeState !=
                    // null.
                    Modifier.hazeBlur(HazeInput.Sources(hazeState!!), HazeBlurStyle {
                        blurRadius(24.dp)
                        backgroundColor(baseColor)
                        // Tints the blurred backdrop with the solid container colour at
                        // pillOpacity alpha; the non-blur path uses that colour fully opaque.
                        colorEffects(listOf(HazeColorEffect.tint(solidContainer.copy(alpha = effects.pillOpacity))))
                    })
                } else {
                    Modifier.background(solidContainer)
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}
