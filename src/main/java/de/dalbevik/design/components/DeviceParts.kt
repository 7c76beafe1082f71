/*
 * Builds the device-style controls: round icon keys, labelled keys, LED dots, a display panel with
 * an animated status line, a dot progress bar, and single-line labels. Each composable reads the
 * design colours and effects from composition locals and uses isDalbevikDesign() to pick between
 * two sets of sizes, radii and colours. DeviceDisplay puts the others together: it shows the tone
 * through ledColor and displayColor, draws an Led beside a FitText line, and can add a DotProgress
 * and a status slot. Key composables get their container and content colours from keyColors and
 * their bottom edge from keyEdge. That edge is only drawn outside the Dalbevik design.
 */
package de.dalbevik.design.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import de.dalbevik.design.theme.DesignType
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.design.theme.DalbevikMotion
import de.dalbevik.design.theme.isDalbevikDesign
import de.dalbevik.design.theme.labelCase
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Base display and key measurements, used when the Dalbevik design is off; the Dalbevik values
 * below replace them when it is on.
 */
val DisplayRadius = 14.dp

val DisplayHeight = 60.dp

val CompactDisplayHeight = 46.dp

/**
 * DotSize plus DotGap sets the 10dp pitch that DotProgress uses to work out how many dots fit.
 */
val DotSize = 7.dp

val DotGap = 3.dp

val KeyHeight = 56.dp

val KeyRadius = 18.dp

val DalbevikDisplayRadius = 10.dp

val DalbevikCompactDisplayRadius = 8.dp

val DalbevikDisplayHeight = 56.dp

val DalbevikCompactDisplayHeight = 38.dp

/**
 * DeviceKey uses this height only when the caller keeps the default KeyHeight.
 */
val DalbevikKeyHeight = 52.dp

/** The look of a device key: accent, dark graphite, light alu, or destructive. */
enum class KeyStyle { SIGNAL, GRAPHITE, ALU, DANGER }

val DalbevikKeyRadius = 12.dp

@Composable
fun RoundKey(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: KeyStyle = KeyStyle.ALU,
    active: Boolean = true,
    size: Dp = 40.dp,
) {
    // keyColors returns the container colour first and the content colour second.
    val keyPalette = keyColors(style = style, active = active)
    val designColors = LocalDesignColors.current
    val dalbevikDesign = isDalbevikDesign()
    // An ALU key in the Dalbevik design has no filled circle: its background is transparent, its
    // tint comes from onSurfaceVariant (38% alpha when inactive), and its icon grows to 22dp.
    val dalbevikAlu = dalbevikDesign && style == KeyStyle.ALU
    val background = if (dalbevikAlu) Color.Transparent else keyPalette.first
    val content = if (dalbevikAlu) {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = if (active) 1f else 0.38f)
    } else {
        keyPalette.second
    }
    // The hairline border is drawn only for active ALU keys outside the Dalbevik design.
    val aluBorder = if (style == KeyStyle.ALU && active && !dalbevikDesign) {
        Modifier.border(1.dp, designColors.aluKeyBorder, CircleShape)
    } else {
        Modifier
    }
    // The outer box keeps a touch target of at least 48dp even when the visible circle is smaller.
    // The unbounded ripple is sized to the circle (radius size / 2), so the feedback matches the
    // drawn key and not the larger hit area.
    Box(
        modifier
            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .clickable(
                indication = ripple(bounded = false, radius = size / 2),
                interactionSource = null,
                enabled = active,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // Clipping comes before background and keyEdge, so the circle shape also trims the edge
        // strip.
        Box(
            Modifier
                .size(size)
                .clip(CircleShape)
                .background(background)
                .then(aluBorder)
                .keyEdge(style = style, active = active),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                null,
                modifier = Modifier.size(if (dalbevikAlu) 22.dp else 20.dp),
                tint = content,
            )
        }
    }
}

@Composable
fun Led(
    color: Color?,
    modifier: Modifier = Modifier,
    size: Dp = 9.dp,
    pulse: Boolean = false,
) {
    val designColors = LocalDesignColors.current
    // The LED pulses only when pulse is requested, it is lit (color not null), and rich motion is
    // enabled. The alpha then runs linearly from 1 to 0.2 in 450ms and back, a full 900ms cycle;
    // in every other case it stays at 1.
    val alpha = if (pulse && color != null && LocalDesignEffects.current.richMotion) {
        val frame = rememberInfiniteTransition(label = "led")
        val value by frame.animateFloat(
            1f, 0.2f,
            infiniteRepeatable(tween(450, easing = LinearEasing), RepeatMode.Reverse),
            label = "ledAlpha",
        )
        value
    } else {
        1f
    }
    // The canvas is twice the LED size so it can hold the glow. With the default 9dp the canvas is
    // 18dp, the dot radius is 4.5dp, and the glow radius is 9.9dp.
    Canvas(modifier.size(size * 2).alpha(alpha)) {
        val radius = size.toPx() / 2
        if (color == null) {
            // A null colour means the LED is off: it draws a plain dot in the display-off colour
            // with no glow.
            drawCircle(designColors.displayOff, radius = radius)
        } else {
            // Soft glow around the lit LED
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(color.copy(alpha = 0.55f), Color.Transparent),
                    radius = radius * 2.2f,
                ),
                radius = radius * 2.2f,
            )
            drawCircle(color, radius = radius)
        }
    }
}

@Composable
fun DeviceKey(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: KeyStyle = KeyStyle.SIGNAL,
    icon: ImageVector? = null,
    active: Boolean = true,
    height: Dp = KeyHeight,
) {
    val keyPalette = keyColors(style = style, active = active)
    val designColors = LocalDesignColors.current
    val dalbevikDesign = isDalbevikDesign()
    val shape = RoundedCornerShape(if (dalbevikDesign) DalbevikKeyRadius else KeyRadius)
    // An explicit height of 56dp equals KeyHeight, so it is treated like the default and becomes
    // DalbevikKeyHeight under the Dalbevik design.
    val keyHeight = if (dalbevikDesign && height == KeyHeight) DalbevikKeyHeight else height
    val aluBorder = if (style == KeyStyle.ALU && active && !dalbevikDesign) {
        Modifier.border(1.dp, designColors.aluKeyBorder, shape)
    } else {
        Modifier
    }
    // Modifier order matters here. The shape clips the background and edge strip, clickable comes
    // before padding so the ripple and hit area cover the whole key, and the padding only insets
    // the label row.
    Box(
        modifier
            .height(keyHeight)
            .clip(shape)
            .background(keyPalette.first)
            .then(aluBorder)
            .keyEdge(style = style, active = active)
            .clickable(enabled = active, role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The icon and its 10dp spacer appear only when an icon is given; otherwise the label
            // starts at the padding.
            icon?.let {
                Icon(it, null, modifier = Modifier.size(20.dp), tint = keyPalette.second)
                Spacer(Modifier.width(10.dp))
            }
            Text(
                text = label.labelCase(),
                color = keyPalette.second,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = DesignType.key,
            )
        }
    }
}

@Composable
fun DeviceDisplay(
    text: String,
    tone: StatusTone,
    modifier: Modifier = Modifier,
    detail: String? = null,
    progress: Float? = null,
    status: (@Composable () -> Unit)? = null,
    compact: Boolean = false,
    stateKey: Any? = null,
    pulse: Boolean = progress != null,
) {
    val designColors = LocalDesignColors.current
    val dalbevikDesign = isDalbevikDesign()
    val shape = RoundedCornerShape(
        when {
            !dalbevikDesign -> DisplayRadius
            compact -> DalbevikCompactDisplayRadius
            else -> DalbevikDisplayRadius
        },
    )
    val toneColor = displayColor(tone)
    // Four minimum heights: Dalbevik compact 38dp, Dalbevik 56dp, compact 46dp, standard 60dp.
    val displayMinHeight = when {
        dalbevikDesign && compact -> DalbevikCompactDisplayHeight
        dalbevikDesign -> DalbevikDisplayHeight
        compact -> CompactDisplayHeight
        else -> DisplayHeight
    }
    val textStyle = if (dalbevikDesign && compact) {
        DesignType.display.copy(fontSize = 16.sp, lineHeight = 20.sp)
    } else if (compact) {
        DesignType.display.copy(fontSize = 18.sp, lineHeight = 22.sp)
    } else {
        DesignType.display
    }
    // Only the ERROR tone outlines the display in the red LED colour.
    val errorBorder = if (tone == StatusTone.ERROR) {
        Modifier.border(1.dp, designColors.ledRed, shape)
    } else {
        Modifier
    }
    // With a progress value, the display merges its children into one accessibility node and
    // reports progress clamped to 0..1. For example, 1.3 is reported as 1.
    val semantics = if (progress != null) {
        Modifier.semantics(mergeDescendants = true) {
            progressBarRangeInfo = ProgressBarRangeInfo(progress.coerceIn(0f, 1f), 0f..1f)
        }
    } else {
        Modifier
    }
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(designColors.display)
            .then(errorBorder)
            .drawWithContent {
                // The content is drawn first, so the 6dp black-to-transparent gradient sits on top
                // of the text along the top edge.
                drawContent()
                // Inner shadow along the top edge
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.45f),
                        1f to Color.Transparent,
                        startY = 0f,
                        endY = 6.dp.toPx(),
                    ),
                    size = androidx.compose.ui.geometry.Size(size.width, 6.dp.toPx()),
                )
            }
            .heightIn(min = displayMinHeight)
            .padding(
                horizontal = if (compact) (if (dalbevikDesign) 12.dp else 14.dp) else 16.dp,
                vertical = if (progress == null && status == null) 0.dp else 14.dp,
            )
            .then(semantics),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        val richMotion = LocalDesignEffects.current.richMotion
        // The line's text, tone, detail and stateKey are bundled so AnimatedContent can animate
        // them together.
        val displayLine = DisplayLine(text = text, tone = tone, detail = detail, key = stateKey)
        // contentKey reads the line's key, which comes from stateKey. A new stateKey starts the
        // display transition, while text or tone changes under the same key update the current
        // content without switching. When rich motion is off, even a key change swaps with no
        // animation.
        AnimatedContent(
            targetState = displayLine,
            transitionSpec = { if (richMotion) displaySwitch() else EnterTransition.None togetherWith ExitTransition.None },
            label = "display",
            contentKey = { it.key },
            modifier = Modifier.fillMaxWidth(),
        ) { line ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = if (progress == null && status == null) displayMinHeight else 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The LED and text colours use the tone of the line being drawn, so the outgoing
                // line keeps its own colours while it animates out.
                Led(
                    color = ledColor(tone = line.tone),
                    pulse = pulse,
                    size = if (dalbevikDesign && compact) 7.dp else 9.dp,
                )
                Spacer(Modifier.width(if (dalbevikDesign && compact) 9.dp else 12.dp))
                // The weight gives the fitted text all the width the LED, spacers and detail leave
                // free.
                FitText(
                    text = line.text.uppercase(),
                    style = textStyle,
                    color = displayColor(tone = line.tone),
                    modifier = Modifier.weight(1f),
                )
                line.detail?.let {
                    Spacer(Modifier.width(10.dp))
                    // The detail is capped at 150dp and ellipsized, so a long detail cannot
                    // squeeze the main text out.
                    Text(
                        text = it.uppercase(),
                        modifier = Modifier.widthIn(max = 150.dp),
                        color = designColors.displayDim,
                        softWrap = false,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = DesignType.value.copy(fontSize = if (dalbevikDesign) if (compact) 10.5.sp else 11.sp else 12.sp),
                    )
                }
            }
        }
        // The dot bar takes the tone colour, so its lit dots match the display text.
        if (progress != null) {
            Spacer(Modifier.height(12.dp))
            DotProgress(progress = progress, color = toneColor)
        }
        status?.let {
            Spacer(Modifier.height(10.dp))
            it()
        }
    }
}

@Composable
internal fun DotProgress(
    progress: Float,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val designColors = LocalDesignColors.current
    // The target is clamped to 0..1 before animating, so out-of-range input never lights more or
    // fewer dots than exist.
    val animated by animateFloatAsState(progress.coerceIn(0f, 1f), label = "dots")
    // The blink runs only while the animated value is below 1, between alpha 1 and 0.15.
    val chase = if (LocalDesignEffects.current.richMotion && animated < 1f) {
        val frame = rememberInfiniteTransition(label = "dot")
        val value by frame.animateFloat(
            1f, 0.15f,
            infiniteRepeatable(tween(450, easing = LinearEasing), RepeatMode.Reverse),
            label = "dotAlpha",
        )
        value
    } else {
        1f
    }
    val rightToLeft = LocalLayoutDirection.current == LayoutDirection.Rtl
    Canvas(modifier.fillMaxWidth().height(DotSize)) {
        val dot = DotSize.toPx()
        val gap = DotGap.toPx()
        val pitch = dot + gap
        // Only whole dots are drawn, and the last one has no gap after it. For example, at 100dp
        // wide: floor((100 + 3) / 10) = 10 dots spanning 97dp. There is always at least one dot,
        // even at zero width.
        val dots = floor((size.width + gap) / pitch).toInt().coerceAtLeast(1)
        // Lit dots are rounded. With 10 dots, progress 0.34 lights round(3.4) = 3 dots and 0.04
        // lights none.
        val lit = (animated * dots).roundToInt()
        val corner = CornerRadius(1.5.dp.toPx(), 1.5.dp.toPx())
        for (index in 0 until dots) {
            // In right-to-left layouts, dot 0 is placed at the right edge and the rest fill
            // leftward. Any spare width ends up on the left side instead of the right.
            val x = if (rightToLeft) size.width - dot - index * pitch else index * pitch
            val on = index < lit
            // The last lit dot blinks while progress is incomplete
            val dotAlpha = if (on && index == lit - 1 && animated < 1f) chase else 1f
            drawRoundRect(
                color = if (on) color.copy(alpha = color.alpha * dotAlpha) else designColors.displayOff,
                topLeft = Offset(x, 0f),
                size = androidx.compose.ui.geometry.Size(dot, dot),
                cornerRadius = corner,
            )
        }
    }
}

@Composable
internal fun displayColor(tone: StatusTone): Color {
    val designColors = LocalDesignColors.current
    return when (tone) {
        StatusTone.POSITIVE -> designColors.ledGreen
        StatusTone.ACCENT -> designColors.displayLit
        StatusTone.NEUTRAL -> designColors.displayDim
        // The ERROR tone has no special text colour: it uses white in the Dalbevik design and
        // onGraphite otherwise, with the red shown by the border and LED.
        StatusTone.ERROR -> if (isDalbevikDesign()) Color.White else designColors.onGraphite
    }
}

@Composable
internal fun keyColors(
    style: KeyStyle,
    active: Boolean = true,
): Pair<Color, Color> {
    val colors = MaterialTheme.colorScheme
    val designColors = LocalDesignColors.current
    // Inactive keys ignore style in both designs and always get the same disabled pair.
    if (isDalbevikDesign()) {
        if (!active) {
            return colors.onSurface.copy(alpha = 0.10f) to colors.onSurface.copy(alpha = 0.38f)
        }
        return when (style) {
            KeyStyle.SIGNAL -> designColors.signal to designColors.onSignal
            KeyStyle.GRAPHITE -> colors.primaryContainer to colors.onPrimaryContainer
            KeyStyle.ALU -> designColors.tile to colors.onSurface
            KeyStyle.DANGER -> colors.errorContainer to colors.onErrorContainer
        }
    }
    if (!active) {
        return colors.outlineVariant to colors.onSurfaceVariant
    }
    return when (style) {
        KeyStyle.SIGNAL -> designColors.signal to designColors.onSignal
        // A graphite key uses the graphite key colour in dark mode and inverseSurface in light
        // mode, with the same onGraphite content either way.
        KeyStyle.GRAPHITE -> (if (designColors.isDark) designColors.graphiteKey else colors.inverseSurface) to designColors.onGraphite
        KeyStyle.ALU -> designColors.aluKey to colors.onSurface
        KeyStyle.DANGER -> designColors.ledRed to Color.White
    }
}

@Composable
internal fun Modifier.keyEdge(
    style: KeyStyle = KeyStyle.SIGNAL,
    active: Boolean = true,
): Modifier {
    // The Dalbevik design returns the modifier unchanged, so flat keys get no edge.
    if (isDalbevikDesign()) return this
    val designColors = LocalDesignColors.current
    val edge = when {
        // The strip is faint at 6% black for inactive keys, solid black for GRAPHITE, and 18%
        // black for SIGNAL and DANGER.
        !active -> Color.Black.copy(alpha = 0.06f)
        style == KeyStyle.ALU -> designColors.aluKeyEdge
        style == KeyStyle.GRAPHITE -> Color.Black
        else -> Color.Black.copy(alpha = 0.18f)
    }
    // Darker strip along the bottom edge of the key
    return drawBehind {
        drawRect(
            color = edge,
            topLeft = Offset(0f, size.height - 3.dp.toPx()),
            size = androidx.compose.ui.geometry.Size(size.width, 3.dp.toPx()),
        )
    }
}

@Composable
internal fun ledColor(tone: StatusTone): Color? {
    val designColors = LocalDesignColors.current
    return when (tone) {
        StatusTone.POSITIVE -> designColors.ledGreen
        StatusTone.ACCENT -> designColors.displayLit
        // NEUTRAL returns null, which Led draws as an unlit dot.
        StatusTone.NEUTRAL -> null
        StatusTone.ERROR -> designColors.ledRed
    }
}

@Composable
internal fun FitText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The text keeps one unwrapped line. It steps down from the style's font size in 1sp steps to
    // a floor of 14sp, and ellipsizes if even 14sp does not fit.
    BasicText(
        text = text,
        modifier = modifier,
        style = style.copy(color = color, lineHeight = 1.18.em),
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(14.sp, style.fontSize, 1.sp),
    )
}

@Composable
internal fun deviceSwitchColors(): SwitchColors = signalSwitchColors()

/**
 * The outgoing line fades and slides up a third of its height in 210ms. The incoming line slides
 * in from a third of its height below over 420ms, and its fade starts only after a 140ms delay, so
 * the two lines barely overlap while both are visible.
 */
internal fun displaySwitch(): ContentTransform =
    (
        fadeIn(tween(420, delayMillis = 140, easing = DalbevikMotion.EmphasizedDecelerate)) +
            slideInVertically(tween(420, easing = DalbevikMotion.EmphasizedDecelerate)) { it / 3 }
        ) togetherWith
        (
            fadeOut(tween(210, easing = DalbevikMotion.EmphasizedAccelerate)) +
                slideOutVertically(tween(210, easing = DalbevikMotion.EmphasizedAccelerate)) { -it / 3 }
            )

@Composable
fun MonoLabel(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    style: TextStyle = DesignType.label,
) {
    // The label is case-converted with labelCase and kept to one ellipsized line, so it never
    // grows taller than a single row.
    Text(
        text = text.labelCase(),
        modifier = modifier,
        color = color,
        softWrap = false,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = style,
    )
}
