package de.dalbevik.myzel.ui.discover

import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import de.dalbevik.design.components.designCard
import de.dalbevik.design.theme.LocalDesignEffects
import de.dalbevik.myzel.ui.apps.AppBadgePills
import de.dalbevik.myzel.ui.apps.IconCircle
import de.dalbevik.myzel.ui.apps.faded
import de.dalbevik.myzel.ui.apps.fadedIcon
import de.dalbevik.myzel.ui.apps.rememberAppBadgeState

import org.evvero.R
import org.evvero.ui.discover.AppDiscoverItem

// Card geometry.
private val CardWidth = 228.dp
private val CardHeight = 76.dp

// Size of the icon circle.
private val CardIconSize = 52.dp

// Gap between neighbouring cards.
val CardGap = 12.dp

/**
 * One app entry of a discover shelf: icon, name, an optional version line and the
 * app's badge pills. Icon and name are faded according to the app's badge state.
 */
@Composable
fun AppCard(item: AppDiscoverItem, version: String?, onClick: (AppDiscoverItem) -> Unit) {
    // Icon and name fade from the same state, keyed on package name and install flag.
    val state = rememberAppBadgeState(
        packageName = item.packageName,
        isInstalled = item.isInstalled,
    )
    Row(
        modifier = Modifier.card { onClick(item) },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.fadedIcon(state.isFaded)) {
            IconCircle(item.imageModel, CardIconSize)
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                modifier = Modifier.faded(state.isFaded),
                text = item.name,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null or empty version adds no slot at all, so the badges start at the row's
                // leading edge.
                if (!version.isNullOrEmpty()) {
                    VersionText(
                        version = version,
                        isFaded = state.isFaded,
                        modifier = Modifier.weight(1f, fill = false),
                    )
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    itemVerticalAlignment = Alignment.CenterVertically,
                    maxLines = 1,
                ) {
                    AppBadgePills(state)
                }
            }
        }
    }
}

/**
 * Version line of a shelf card: monospace, scrolled as a marquee when richMotion is
 * active, and gradient-faded at the end only while the text is wider than its slot —
 * so it never falsely fades when there is plenty of room.
 */
@Composable
private fun VersionText(version: String, isFaded: Boolean, modifier: Modifier = Modifier) {
    val fadeEnabled = LocalDesignEffects.current.richMotion
    // Both widths are in pixels and are written from layout callbacks, so canMarquee is only
    // correct from the frame after measurement.
    val containerWidth = remember { mutableIntStateOf(0) }
    val textWidth = remember { mutableIntStateOf(0) }
    // The end fade only shows while the text overflows its measured slot.
    val canMarquee = fadeEnabled && textWidth.intValue > containerWidth.intValue && containerWidth.intValue > 0
    Box(
        modifier
            .onSizeChanged { containerWidth.intValue = it.width }
            .then(if (canMarquee) Modifier.fadingEnd() else Modifier)
            .faded(isFaded),
    ) {
        // With richMotion the text is clipped and scrolled instead of ellipsized, since an
        // ellipsis would be scrolled along with the text; without it the ellipsis marks the cut.
        Text(
            modifier = if (fadeEnabled) {
                // The marquee stops after three passes, waiting 2 s before the first and between
                // passes, with a gap of a quarter of the container between repeats.
                Modifier.basicMarquee(
                    iterations = 3,
                    initialDelayMillis = 2000,
                    repeatDelayMillis = 2000,
                    spacing = MarqueeSpacing.fractionOfContainer(0.25f),
                )
            } else {
                Modifier
            },
            text = version,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontFamily = FontFamily.Monospace,
            overflow = if (fadeEnabled) TextOverflow.Clip else TextOverflow.Ellipsis,
            maxLines = 1,
            softWrap = false,
            onTextLayout = { textWidth.intValue = it.size.width },
        )
    }
}

/**
 * Width and height come first so the card background and click area cover the full fixed size; the
 * padding only insets the content.
 */
@Composable
private fun Modifier.card(onClick: () -> Unit): Modifier = width(CardWidth).height(CardHeight)
    .designCard()
    .clickable(onClick = onClick)
    .padding(horizontal = 12.dp)

/** Card labelled with the show-all string; [onClick] runs on tap. */
@Composable
fun ShowAllCard(onClick: () -> Unit) {
    Row(
        modifier = Modifier.card(onClick),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(CardIconSize)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Apps,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
        // Two lines are allowed here because this card has no version or badge row below the
        // label.
        Text(
            text = stringResource(R.string.myzel_show_all),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** Width of the end fade of the version text, at most half the element's width. */
private val MARQUEE_FADE = 12.dp

/**
 * Fades the content out towards its end edge, direction aware. The offscreen layer
 * plus `DstIn` makes the gradient cut only this element's own pixels instead of
 * blending into whatever is behind it, e.g. the card's background.
 */
private fun Modifier.fadingEnd(): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        // Capping the fade at half the width keeps startX and endX from crossing on a very narrow
        // box; e.g. a 20 px box gets a 10 px fade instead of 12 dp.
        val fadePx = MARQUEE_FADE.toPx().coerceAtMost(size.width / 2f)
        val isLtr = layoutDirection == LayoutDirection.Ltr
        // DstIn keeps the drawn content only where the gradient is opaque, so in LTR the last
        // fadePx fade to nothing; in RTL the gradient runs from fadePx back to 0, fading the left
        // edge.
        drawRect(
            brush = Brush.horizontalGradient(
                colors = listOf(Color.Black, Color.Transparent),
                startX = if (isLtr) size.width - fadePx else fadePx,
                endX = if (isLtr) size.width else 0f,
            ),
            blendMode = BlendMode.DstIn,
        )
    }

/** Empty card of the same size, used as a placeholder. */
@Composable
fun PlaceholderCard() {
    // Uses the same size and card style as AppCard so a shelf keeps its layout while placeholders
    // stand in.
    Box(
        Modifier.width(CardWidth).height(CardHeight).designCard(),
    )
}
