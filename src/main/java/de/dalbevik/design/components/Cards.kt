package de.dalbevik.design.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.mixedWith

private val CardPaddingHorizontal = 20.dp
private val CardPaddingTop        = 10.dp
private val CardPaddingBottom     = 12.dp
private val WatermarkSize         = 52.dp
private val PillButtonHeight      = 52.dp

// card shadow tokens
private val DarkCardShadow = Shadow(radius = 16.dp, color = Color.Black.copy(alpha = 0.7058824f), offset = DpOffset(0.dp, 4.dp))
private val LightCardShadow = Shadow(radius = 12.dp, color = Color.Black.copy(alpha = 0.15686275f), offset = DpOffset(0.dp, 2.dp))
// the upward-cast bar shadow
val DarkBarShadow = Shadow(radius = 18.dp, color = Color.Black.copy(alpha = 0.50980395f), offset = DpOffset(0.dp, (-3).dp))
val LightBarShadow = Shadow(radius = 12.dp, color = Color.Black.copy(alpha = 0.15686275f), offset = DpOffset(0.dp, (-2).dp))

/** The app's primary card surface: uniform radius + tokened border + tokened shadow.
 *  With `elevated = false` the shadow is skipped. */
@Composable
fun Modifier.designCard(shape: Shape = RoundedCornerShape(LocalDesignShapes.current.group), elevated: Boolean = true): Modifier {
    val colors = LocalDesignColors.current
    val withShadow = if (elevated && LocalDesignEffects.current.shadows) {
        // The shadow is applied before clip, so it is drawn outside the clipped shape; clipping
        // first would cut it off. It is also skipped whenever the theme's effects turn shadows
        // off, even if elevated is true.
        dropShadow(shape, if (colors.isDark) DarkCardShadow else LightCardShadow)
    } else this
    // Order matters: clip precedes background so the fill takes the rounded shape, and the border
    // is drawn last so it sits on top of the fill.
    return withShadow
        .clip(shape)
        .background(colors.card)
        .border(1.dp, colors.cardBorder, shape)
}

/**
 * The one card shell: optional status band at top, uppercase label header, watermark
 * glyph for a [status] card, content stack.
 *
 * @param title uppercased at render time.
 * @param hint optional secondary label trailing the header (`labelSmall` style, hint color).
 * @param watermark when `true` and a [status] is set, the status glyph is drawn faded at the bottom end.
 * @param fullBleed when `true`, [content] receives no automatic horizontal padding, so scroll rows
 *                  can run edge-to-edge; the caller pads its own content.
 */
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    hint: String? = null,
    status: CardStatus? = null,
    watermark: Boolean = false,
    fullBleed: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // animateContentSize comes after designCard, so size changes such as a status band appearing
    // animate inside the clipped, bordered surface.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .designCard()
            .animateContentSize(),
    ) {
        // full-width status band as the first child, edge-to-edge
        if (status != null) StatusBand(status = status)
        // content below the band: 10dp above, 12dp below
        Box(modifier = Modifier.padding(top = CardPaddingTop, bottom = CardPaddingBottom)) {
            // watermark, bottom-trailing, faded
            if (watermark && status != null) {
                // The watermark is drawn before the content Column in the same Box, so it sits
                // underneath the text. It uses the status foreground color at low alpha, and it
                // has no content description because the band already carries the status text.
                Icon(
                    imageVector = status.icon,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = CardPaddingHorizontal)
                        .size(WatermarkSize),
                    tint = colors(status.tone).second.copy(alpha = 0.10980392f),
                )
            }
            Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = CardPaddingHorizontal),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title.uppercase(),
                style = MaterialTheme.typography.labelLarge.copy(
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.5.sp,
                    lineHeight = 17.55f.sp,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.semantics { heading() },
            )
            // The weighted spacer pushes the hint to the trailing edge; without a hint it only
            // fills the row, and the title stays at the start.
            Spacer(modifier = Modifier.weight(1f))
            if (hint != null) {
                Text(
                    text = hint,
                    // Ellipsis handles narrow widths; the hint stays on one line.
                    style = MaterialTheme.typography.labelSmall,
                    color = LocalDesignColors.current.hint,
                    modifier = Modifier.padding(start = 12.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // 12dp between header and body
        Spacer(modifier = Modifier.height(12.dp))
        // `fullBleed` drops the horizontal padding so scroll rows can run edge-to-edge
        // (the caller pads its own content).
        Column(modifier = if (fullBleed) Modifier else Modifier.padding(horizontal = CardPaddingHorizontal)) {
            // With fullBleed the content gets no horizontal padding but keeps the Box's top and
            // bottom padding.
            content()
        }
            } /* inner content Column */
        } /* padded inner Box */
    } /* outer card Column */
}

/** Unified primary button: full-width pill, `primary` fill + `onPrimary` text, `labelLarge`,
 *  52dp tall, 16dp horizontal padding, single-line end-ellipsis.
 *  Disabled = `onSurface` @ 12% container / @ 38% text. A [style] makes it the device key of
 *  that style instead. */
@Composable
fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: KeyStyle? = null,
) {
    if (style != null) return de.dalbevik.design.myzel.PillButton(text, onClick, modifier, enabled, style)
    val scheme = MaterialTheme.colorScheme
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(PillButtonHeight)
            .clip(CircleShape)
            .background(if (enabled) scheme.primary else scheme.onSurface.copy(alpha = 0.12156863f))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            style = MaterialTheme.typography.labelLarge,
            color = if (enabled) scheme.onPrimary else scheme.onSurface.copy(alpha = 0.38039216f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Returns a (background, foreground) pair for a tone. It is used by StatusBand and for the
 * SectionCard watermark tint, which takes the foreground (second).
 */
@Composable
fun colors(tone: StatusTone): Pair<Color, Color> = run {
    val scheme = MaterialTheme.colorScheme
    val design = LocalDesignColors.current
    when (tone) {
    // POSITIVE comes from the design colors because the Material scheme has no positive role; the
    // other tones map to scheme container and on-container pairs.
    StatusTone.POSITIVE -> design.positive to design.onPositive
    StatusTone.ACCENT -> scheme.secondaryContainer to scheme.onSecondaryContainer
    StatusTone.NEUTRAL -> scheme.surfaceContainerHighest to scheme.onSurfaceVariant
    StatusTone.ERROR -> scheme.errorContainer to scheme.onErrorContainer
    }
}

/** The settings-form row: a `bodySmall`, `onSurfaceVariant` label in a fixed column
 *  ([labelWidth] = 92.dp) followed by its right-hand control in the remaining space.
 *  Use it so every labeled section-card row shares one label column. Vertically centers its children. */
@Composable
fun LabeledRow(
    label: String,
    modifier: Modifier = Modifier,
    labelWidth: Dp = 92.dp,
    gap: Dp = 8.dp,
    content: @Composable RowScope.() -> Unit,
) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(labelWidth),
        )
        Spacer(Modifier.width(gap))
        // The weighted inner Row takes all width left after the fixed label column and the gap, so
        // the label column lines up across rows. Long labels are not ellipsized and may wrap
        // within labelWidth.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) { content() }
    }
}

/**
 * The card status band: tone background + tone foreground, the status text and one
 * trailing glyph. [SectionCard] renders it at the top of a card; other surfaces can
 * compose it directly.
 */
@Composable
fun StatusBand(status: CardStatus, modifier: Modifier = Modifier) {
    val (bg, fg) = colors(status.tone)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier.fillMaxWidth()
            .background(bg)
            .padding(horizontal = CardPaddingHorizontal, vertical = 9.dp),
    ) {
        // The weighted text takes the remaining width, so the 15dp glyph stays pinned to the
        // trailing edge however long the status text is.
        Text(
            text = status.text, color = fg,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.weight(1f),
        )
        // The glyph is decorative, so it has a null description; the status text carries the
        // meaning for accessibility.
        Icon(imageVector = status.icon, contentDescription = null, tint = fg, modifier = Modifier.size(15.dp))
    }
}

/** Shared tag pill surface: scheme `surfaceContainerHighest` + 12%
 *  `primary` overlay, fully-rounded, padded, `labelSmall`, single-line. */
@Composable
fun TagPill(
    text: String,
    modifier: Modifier = Modifier,
    container: Color = Color.Unspecified,
    onContainer: Color = Color.Unspecified,
    compact: Boolean = false,
    uppercase: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // compact variant: 10.sp, 0.3.sp tracking, 13.sp line height, and
    // paddings horizontal=7dp, vertical=1dp.
    val base = MaterialTheme.typography.labelSmall
    val style = if (compact) base.copy(fontSize = 10.sp, letterSpacing = 0.3.sp, lineHeight = 13.sp) else base
    // Color.Unspecified marks "use the default"; any other value passed in replaces the default
    // foreground or container.
    val fg = if (onContainer != Color.Unspecified) onContainer else scheme.onSurface
    // The default container is surfaceContainerHighest mixed with 12% primary, which gives a
    // slight tint of primary.
    val bg = if (container != Color.Unspecified) container else mixedWith(scheme.surfaceContainerHighest, scheme.primary, 0.12f)
    // Background comes after clip so it takes the pill shape, and padding comes last so it stays
    // inside the fill. maxLines = 1 is set without an overflow setting, so long text is clipped
    // rather than ellipsized.
    Text(
        if (uppercase) text.uppercase() else text,
        style = style,
        color = fg,
        maxLines = 1,
        modifier = modifier
            .clip(CircleShape)
            .background(bg)
            .padding(horizontal = if (compact) 7.dp else 12.dp, vertical = if (compact) 1.dp else 4.dp),
    )
}
