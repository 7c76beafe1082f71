/*
 * Builds card chrome for the design system as Compose pieces: a modifier that clips, fills and
 * borders a card shell, and a section wrapper that stacks an optional status band, a label row and
 * a padded body. It also provides label/value rows, tag pills, a status band and a full-width
 * button. Colors are read from LocalDesignColors and MaterialTheme.colorScheme at composition
 * time, and corner radii from LocalDesignShapes, so every piece takes on the theme of the
 * surrounding composition. SectionCard combines designCard and StatusBand, and the padding
 * constants below set all of its spacing.
 */
package de.dalbevik.design.myzel

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.dalbevik.design.components.CardStatus
import de.dalbevik.design.components.DeviceDisplay
import de.dalbevik.design.components.DeviceKey
import de.dalbevik.design.components.KeyStyle
import de.dalbevik.design.components.MonoLabel
import de.dalbevik.design.components.StatusTone
import de.dalbevik.design.theme.DesignType
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignShapes

/**
 * Card shell builders: `designCard` clips, fills, and borders a shell;
 * [SectionCard] wraps it with a label row and body. Spacing numbers originate here.
 */

/**
 * Card border + surface: clips to [shape] (default: the token `group` corners),
 * fills with the design card color and draws a 1dp cardBorder hairline.
 */
@Composable
fun Modifier.designCard(shape: Shape = RoundedCornerShape(LocalDesignShapes.current.group), highlighted: Boolean = false): Modifier {
    // Reading the composition local is what makes this modifier @Composable. The order clip,
    // background, border keeps the fill inside the rounded shape and draws the hairline on top of
    // it along the same outline.
    val colors = LocalDesignColors.current
    return this
        .clip(shape)
        .background(colors.card)
        .border(1.dp, colors.cardBorder, shape)
}

/**
 * Maps a StatusTone to a (container, content) color pair. POSITIVE and ACCENT use the design
 * palette's own pairs, while NEUTRAL and ERROR borrow Material color-scheme roles. The when is
 * exhaustive over the enum, so a new tone will not compile until it gets a pair here.
 */
@Composable
fun colors(tone: StatusTone): Pair<Color, Color> {
    val scheme = MaterialTheme.colorScheme
    val design = LocalDesignColors.current
    return when (tone) {
        StatusTone.POSITIVE -> design.positive to design.onPositive
        StatusTone.ACCENT -> design.signal to design.onSignal
        StatusTone.NEUTRAL -> scheme.surfaceContainerHighest to scheme.onSurfaceVariant
        StatusTone.ERROR -> scheme.errorContainer to scheme.onErrorContainer
    }
}

/**
 * Section-card padding ladder. [CardPaddingHorizontal] is the inset of the
 * label row and, unless the card is edge-to-edge, of the body.
 */
val CardPaddingHorizontal: Dp = 16.dp
/**
 * Top and bottom are both 14dp, so a card without a status band has equal vertical insets.
 */
val CardPaddingTop: Dp = 14.dp
/** Bottom settle. */
val CardPaddingBottom: Dp = 14.dp
/**
 * Status-band inset: the band floats in from the card's top, start and end edges.
 */
val DisplayInset: Dp = 10.dp

/**
 * Section wrapper: optional status band, mono label row with an optional note,
 * then the body. The body is padded by [CardPaddingHorizontal] unless
 * [edgeToEdge] is set.
 */
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    note: String? = null,
    status: CardStatus? = null,
    highlighted: Boolean = false,
    edgeToEdge: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // animateContentSize sits after designCard, so height changes are animated, for example when a
    // status band appears or disappears. The clipped fill and border are then drawn at the
    // animated size.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .designCard()
            .animateContentSize(),
    ) {
        // Status band floats DisplayInset from the card's top, start and end edges.
        if (status != null) {
            StatusBand(status = status, modifier = Modifier.padding(start = DisplayInset, top = DisplayInset, end = DisplayInset))
        }
        // Below a status band the top padding shrinks to 12dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = if (status != null) 12.dp else CardPaddingTop,
                    bottom = CardPaddingBottom,
                ),
        ) {
        // The label row and its 12dp gap are skipped only when the title is empty and the note is
        // null. A note of "" still counts, so it keeps the row.
        if (title.isNotEmpty() || note != null) {
            Row(
                modifier = Modifier.padding(horizontal = CardPaddingHorizontal),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Marking the title as a heading lets accessibility services move between section
                // cards by heading.
                MonoLabel(title, modifier = Modifier.semantics { heading() })
                // The weighted spacer pushes the note to the end edge; without a note the title
                // sits alone at the start.
                Spacer(Modifier.weight(1f))
                // The note is limited to one line and ellipsized, and its 12dp start padding keeps
                // it apart from the title.
                note?.let { Text(it, style = DesignType.label.copy(letterSpacing = 0.4.sp), color = LocalDesignColors.current.hint, modifier = Modifier.padding(start = 12.dp), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
            // Gap between the label row and the body.
            Spacer(Modifier.height(12.dp))
        }

        // With edgeToEdge the body spans the full card width, while the label row above keeps its
        // 16dp inset.
        Column(modifier = if (edgeToEdge) Modifier else Modifier.padding(horizontal = CardPaddingHorizontal)) {
            content()
        }
        }
    }
}

/**
 * A card's label / value row: a fixed-width mono-label column + gap + content
 * that weight(1)-fills the rest of the row.
 */
@Composable
fun LabeledRow(
    label: String,
    modifier: Modifier = Modifier,
    labelWidth: Dp = 92.dp,
    gap: Dp = 8.dp,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed label width keeps values in successive rows aligned. With the defaults, the
        // value column starts 92 + 8 = 100dp from the row's start.
        MonoLabel(label, modifier = Modifier.width(labelWidth), style = DesignType.label.copy(fontSize = 10.5.sp))
        Spacer(Modifier.width(gap))
        // weight(1f) gives the content all of the remaining width, so long content is laid out
        // within it instead of pushing the label aside.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            content()
        }
    }
}

/**
 * Mono UPPERCASE tag pill. Unselected it gets a 1dp outline border; when
 * [background] is set it fills with it. [textColor] overrides the text color,
 * [dotColor] adds a leading status dot, [compact] shrinks the pill.
 */
@Composable
fun TagPill(
    label: String,
    modifier: Modifier = Modifier,
    background: Color = Color.Unspecified,
    textColor: Color = Color.Unspecified,
    compact: Boolean = false,
    dotColor: Color = Color.Unspecified,
) {
    val scheme = MaterialTheme.colorScheme
    // Compact pills use 5dp corners, 5x1dp padding and 9.5sp text; regular pills use 7dp corners,
    // 8x3dp padding and 10.5sp text.
    val shape = RoundedCornerShape(if (compact) 5.dp else 7.dp)
    // Selected = solid colored fill; idle = outline border at 60% alpha.
    val selected = background != Color.Unspecified
    // Clip comes first so the fill takes the rounded shape. Padding comes last so the content sits
    // inside the fill or border.
    Row(
        modifier = modifier
            .clip(shape)
            .then(
                if (selected) {
                    Modifier.background(background)
                } else {
                    Modifier.border(1.dp, scheme.outline.copy(alpha = 0.6f), shape)
                },
            )
            .padding(horizontal = if (compact) 5.dp else 8.dp, vertical = if (compact) 1.dp else 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Status dot: drawn only for a specified color.
        if (dotColor != Color.Unspecified) {
            // The dot is 5dp across when compact and 6dp otherwise, followed by a 4dp or 6dp gap
            // respectively.
            Box(Modifier.size(if (compact) 5.dp else 6.dp).clip(CircleShape).background(dotColor))
            Spacer(Modifier.width(if (compact) 4.dp else 6.dp))
        }
        // The label is uppercased here, so callers may pass any case. A filled pill uses SemiBold
        // and an outlined one Medium, and the text falls back to onSurface when textColor is
        // Unspecified.
        Text(
            text = label.uppercase(),
            style = DesignType.label.copy(
                fontSize = if (compact) 9.5.sp else 10.5.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                letterSpacing = if (compact) 0.6.sp else 1.sp,
                lineHeight = if (compact) 12.sp else 14.sp,
            ),
            color = if (textColor != Color.Unspecified) textColor else scheme.onSurface,
            maxLines = 1,
        )
    }
}

// Status band: shows a [CardStatus] (text, tone, detail, progress) as a DeviceDisplay.
@Composable
fun StatusBand(status: CardStatus, modifier: Modifier = Modifier) {
    // Forwards each CardStatus field to DeviceDisplay unchanged; the band's layout and look come
    // entirely from DeviceDisplay.
    DeviceDisplay(
        text = status.text,
        tone = status.tone,
        modifier = modifier,
        detail = status.detail,
        progress = status.progress,
    )
}

/**
 * Full-width pill button. Thin veneer over [DeviceKey]. Default [KeyStyle.SIGNAL].
 */
@Composable
fun PillButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: KeyStyle? = KeyStyle.SIGNAL,
) {
    // fillMaxWidth is appended after the caller's modifier, so the key fills whatever width those
    // constraints leave. A null style is the default signal key; enabled becomes the key's
    // active state.
    DeviceKey(label, onClick, modifier.fillMaxWidth(), style ?: KeyStyle.SIGNAL, active = enabled)
}
