/*
 * Shows a modal Compose dialog made of a tone-coloured title band, an optional scrolling body and
 * a footer of keys. DialogFrame turns the tone into a container and content colour pair and passes
 * it down to KeyBar. KeyBar measures each label once for each set of labels, style and density. It
 * then lays the keys out as a row with equal weights, a row weighted by label width, or a reversed
 * vertical stack. Key draws one cell and uses the tone colours only for the main key when there
 * are several keys. The constants below feed both KeyBar's width arithmetic and Key's drawing, so
 * they must change together.
 */
package de.dalbevik.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.dalbevik.design.theme.LocalDesignColors

private val DIALOG_RADIUS = 28.dp
private val KEY_HEIGHT = 56.dp
private val STACKED_KEY_HEIGHT = 52.dp
/**
 * Key applies this on both sides of each cell, which is why KeyBar's width estimate doubles it.
 */
private val KEY_PADDING = 12.dp
/**
 * Together with KEY_ICON_GAP, this is the extra width KeyBar reserves for a key that shows an
 * icon.
 */
private val KEY_ICON = 19.dp
private val KEY_ICON_GAP = 8.dp

/**
 * Dialog chrome: a coloured top band carrying the title (and icon) in the
 * tone's colours, the body, and a key bar at the bottom in which the main key
 * gets the filled keycap.
 */
@Composable
internal fun DialogFrame(
    title: String,
    icon: ImageVector?,
    tone: DialogTone,
    onDismiss: () -> Unit,
    keys: List<DialogKey>,
    content: (@Composable ColumnScope.() -> Unit)?,
) {
    val scheme = MaterialTheme.colorScheme
    val colors = LocalDesignColors.current
    // The same pair colours the title band and the main keycap, so the two always match.
    val (containerColor, contentColor) = when (tone) {
        DialogTone.DESTRUCTIVE -> scheme.errorContainer to scheme.onErrorContainer
        DialogTone.ACCENT -> colors.signal to colors.onSignal
        DialogTone.QUIET -> scheme.secondaryContainer to scheme.onSecondaryContainer
    }
    // Turning off the platform default width lets the Surface's own 280–400 dp bounds decide the
    // width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        val shape = RoundedCornerShape(DIALOG_RADIUS)
        // The 24 dp margin is applied before the width bounds. In a 360 dp window that leaves 312
        // dp, which lies inside 280–400, so the dialog fills 312 dp.
        Surface(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 24.dp)
                .widthIn(min = 280.dp, max = 400.dp)
                .fillMaxWidth(),
            shape = shape,
            color = scheme.surfaceContainerHigh,
            contentColor = scheme.onSurface,
            tonalElevation = 0.dp,
            shadowElevation = 6.dp,
        ) {
            Column {
                // The coloured top band: title (and icon) + tone.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(containerColor)
                        .padding(horizontal = 18.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With no icon the title starts right at the band's padding, with no gap
                    // reserved.
                    if (icon != null) {
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = contentColor,
                        )
                        Spacer(Modifier.width(12.dp))
                    }
                    Text(
                        text = title,
                        color = contentColor,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 18.sp,
                            lineHeight = 24.sp,
                        ),
                    )
                }
                // With null content the body is left out entirely and the band sits directly on
                // the key bar.
                if (content != null) {
                    // The body scrolls when the content outgrows the dialog; the
                    // key bar below stays pinned.
                    CompositionLocalProvider(LocalContentColor provides scheme.onSurfaceVariant) {
                        ProvideTextStyle(MaterialTheme.typography.bodyMedium) {
                            // A weight with fill = false lets the body take only the height it
                            // needs. It can still shrink so the band and the key bar keep their
                            // space.
                            Column(
                                Modifier
                                    .weight(1f, fill = false)
                                    .verticalScrollWithBar()
                                    .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 16.dp),
                                content = content,
                            )
                        }
                    }
                }
                // An empty key list draws no footer. This also guarantees that KeyBar never gets
                // an empty list, which its max() call requires.
                if (keys.isNotEmpty()) {
                    KeyBar(keys, containerColor, contentColor)
                }
            }
        }
    }
}

/**
 * The dialog footer: one cell per key, divided by hairlines, the main key a
 * filled keycap. The cells get equal weights when the widest key fits into
 * every cell; otherwise their widths are proportional to the label widths.
 * If the labels no longer fit side by side even with icons dropped, the keys
 * stack.
 */
@Composable
private fun KeyBar(keys: List<DialogKey>, containerColor: Color, contentColor: Color) {
    // A lone key is never accented, even when it is marked as main.
    val multi = keys.size > 1
    val scheme = MaterialTheme.colorScheme
    val divider = LocalDesignColors.current.divider
    val labelStyle = MaterialTheme.typography.labelLarge
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The natural single-line widths, re-measured when labels, style or density change.
    val naturalWidths: List<Int> = remember(keys.map { it.label }, labelStyle, density) {
        keys.map { measurer.measure(text = it.label, style = labelStyle).size.width }
    }
    Column(Modifier.fillMaxWidth().background(scheme.surfaceContainer)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(divider))
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val maxWidth = constraints.maxWidth
            // This is both KEY_PADDING sides plus 4 px of slack. At density 2 it gives 48 + 4 = 52
            // px, and the icon cell gives 27 dp = 54 px.
            val padPx = with(density) { (KEY_PADDING * 2).roundToPx() } + 4
            val iconCellPx = with(density) { (KEY_ICON + KEY_ICON_GAP).roundToPx() }
            // One 1 dp hairline sits between neighbouring keys. At density 2, three keys add 2 × 2
            // = 4 px.
            val dividerPx = with(density) { 1.dp.roundToPx() } * (keys.size - 1)
            // First choice keeps the icon glyphs; second drops them.
            val withIcons = keys.indices.map { i ->
                naturalWidths[i] + padPx + if (keys[i].icon != null) iconCellPx else 0
            }
            val withoutIcons = keys.indices.map { i -> naturalWidths[i] + padPx }
            // Take maxWidth 600 and labels of 150 and 250 px, both keys with icons. The widths
            // with icons are 256 and 356, and 612 + 2 > 600. The widths without icons are 202 and
            // 302, and 504 + 2 ≤ 600, so that list is chosen.
            val widths = when {
                withIcons.sum() + dividerPx <= maxWidth -> withIcons
                withoutIcons.sum() + dividerPx <= maxWidth -> withoutIcons
                else -> null // even the labels do not sit side by side — stack
            }
            if (widths != null) {
                // The identity check tells which list won. If no key has an icon the two lists
                // hold equal values but are distinct objects, so the icon list wins, which is
                // harmless.
                val showIcons = widths === withIcons
                // Equal weights when every cell can be as wide as the widest key.
                val equalWeights = widths.max() * keys.size + dividerPx <= maxWidth
                // The minimum intrinsic height makes the row as tall as its tallest key. That way
                // the hairlines and all cells span the full height.
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    keys.forEachIndexed { i, key ->
                        if (i > 0) Box(Modifier.width(1.dp).fillMaxHeight().background(divider))
                        Key(
                            key = key,
                            multi = multi,
                            showIcon = showIcons,
                            containerColor = containerColor,
                            contentColor = contentColor,
                            modifier = Modifier
                                .weight(if (equalWeights) 1f else widths[i].toFloat())
                                .heightIn(min = KEY_HEIGHT)
                                .fillMaxHeight(),
                        )
                    }
                }
            } else {
                Column {
                    // Stacking reverses the order, so the last key ends up on top. Icons are
                    // always shown because each cell has the full width.
                    keys.asReversed().forEachIndexed { i, key ->
                        if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(divider))
                        Key(
                            key = key,
                            multi = multi,
                            showIcon = true,
                            containerColor = containerColor,
                            contentColor = contentColor,
                            modifier = Modifier.fillMaxWidth().heightIn(min = STACKED_KEY_HEIGHT),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun Key(
    key: DialogKey,
    multi: Boolean,
    showIcon: Boolean,
    containerColor: Color,
    contentColor: Color,
    modifier: Modifier,
) {
    // The accent depends only on there being several keys and on this key being the main one.
    val isAccent = multi && key.isMain
    val keyColor = if (isAccent) contentColor else MaterialTheme.colorScheme.onSurface
    val keyIcon = key.icon
    Row(
        modifier
            .alpha(if (key.enabled) 1f else 0.38f)
            // The accent does not depend on whether the key is enabled.
            .background(if (isAccent) containerColor else Color.Transparent)
            .clickable(enabled = key.enabled, role = Role.Button, onClick = key.onClick)
            .padding(horizontal = KEY_PADDING),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // KeyBar passes showIcon false when icons were dropped to make the row fit. This keeps the
        // drawn width in line with the measured width.
        if (showIcon && keyIcon != null) {
            Icon(
                imageVector = keyIcon,
                contentDescription = null,
                modifier = Modifier.size(KEY_ICON),
                tint = keyColor,
            )
            Spacer(Modifier.width(KEY_ICON_GAP))
        }
        // Labels stay on a single line.
        Text(
            text = key.label,
            color = keyColor,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Colour of a dialog's title band and main key. */
enum class DialogTone { DESTRUCTIVE, ACCENT, QUIET }
