/*
 * Shows a set of color worlds as selectable preview tiles, laid out either as a fixed grid of six
 * per row or as a row that wraps. ColorWorldPicker numbers each choice by its place in the list
 * and tells WorldTile whether that number equals selected. A tap calls onSelect with that number.
 * The picker holds no state, so the caller must store the index and pass it back in as selected
 * before the highlight moves. WorldTile draws a small mock screen from the choice's colors and
 * marks the chosen tile with a thicker primary border; in the loose layout it also adds a check
 * badge.
 */
package de.dalbevik.design.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.dalbevik.design.theme.LocalDesignColors

/**
 * Only loose tiles use this fixed width. Compact tiles take their width from a row weight instead.
 */
internal val TILE_WIDTH = 84.dp
internal val TILE_HEIGHT = 64.dp

// Compact layout: tiles in a fixed grid of six per row, each tile taking an equal
// share of the row width; short rows are padded with empty spacers.
private const val COMPACT_COLUMNS = 6
/**
 * Compact tiles use this height in place of TILE_HEIGHT.
 */
private val COMPACT_TILE_HEIGHT = 40.dp
private val COMPACT_GAP = 8.dp

/**
 * A selected value that matches no list position, such as -1, leaves every tile unselected. An
 * empty list draws an empty container.
 */
@Composable
fun ColorWorldPicker(
    choices: List<WorldChoice>,
    selected: Int,
    compact: Boolean = false,
    onSelect: (Int) -> Unit,
) {
    if (compact) {
        Column(
            verticalArrangement = Arrangement.spacedBy(COMPACT_GAP),
            horizontalAlignment = Alignment.Start,
        ) {
            // chunked cuts the list into rows of at most six, and only the last row can be
            // shorter. For example, 8 choices give rows of 6 and 2.
            choices.chunked(COMPACT_COLUMNS).forEachIndexed { row, rowItems ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(COMPACT_GAP),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEachIndexed { col, choice ->
                        val index = row * COMPACT_COLUMNS + col
                        WorldTile(
                            choice = choice,
                            selected = index == selected,
                            onClick = { onSelect(index) },
                            compact = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Each spacer takes one weight, so every row adds up to six equal shares.
                    // Without them, the 2-tile row from the example above would stretch each tile
                    // to half the width. With them, it gets 4 spacers and its tiles line up with
                    // the grid.
                    repeat(COMPACT_COLUMNS - rowItems.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    } else {
        // Loose layout: tiles flow and wrap at their own width.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Here the index is simply the list position.
            choices.forEachIndexed { index, choice ->
                WorldTile(
                    choice = choice,
                    selected = index == selected,
                    onClick = { onSelect(index) },
                )
            }
        }
    }
}

/**
 * The caller's modifier is applied first. This way a Row weight takes effect before the clip and
 * the click area are added.
 */
@Composable
fun WorldTile(
    choice: WorldChoice,
    selected: Boolean,
    onClick: () -> Unit,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The scheme supplies the border colors for selected and unselected tiles. The local design
    // colors supply the badge fill and check tint.
    val mine = MaterialTheme.colorScheme
    val local = LocalDesignColors.current
    val swatch = choice.colors
    Column(
        modifier = modifier
            .then(
                if (compact) {
                    // Compact tiles show no label, so the name goes into semantics.
                    Modifier.semantics { contentDescription = choice.name }
                } else {
                    // With a fixed width, FlowRow wraps by tile count and not by content size.
                    Modifier.width(TILE_WIDTH)
                },
            )
            .clip(RoundedCornerShape(14.dp))
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(bottom = if (compact) 0.dp else 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            // Fixed height so all tiles look the same whatever width they are given.
            modifier = Modifier
                .then(
                    if (compact) {
                        Modifier.fillMaxWidth().height(COMPACT_TILE_HEIGHT)
                    } else {
                        Modifier.fillMaxWidth().height(TILE_HEIGHT)
                    },
                )
                .clip(RoundedCornerShape(12.dp))
                .background(swatch.background)
                .border(
                    width = if (selected) 3.dp else 1.dp,
                    color = if (selected) mine.primary else mine.outlineVariant,
                    shape = RoundedCornerShape(12.dp),
                )
                .padding(if (compact) 5.dp else 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // A mock card in the world's card and line colors, so the user sees how these colors
            // look together.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(swatch.card)
                    .border(1.dp, swatch.line, RoundedCornerShape(6.dp))
                    .padding(if (compact) 4.dp else 6.dp),
                verticalArrangement = Arrangement.spacedBy(if (compact) 3.dp else 5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(if (compact) 3.dp else 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(if (compact) 6.dp else 9.dp)
                            .clip(CircleShape)
                            .background(choice.accent),
                    )
                    // weight(1f) lets this bar fill whatever width the accent dot leaves in the
                    // row.
                    Box(
                        Modifier
                            .height(4.dp)
                            .weight(1f)
                            .clip(CircleShape)
                            .background(swatch.text),
                    )
                }
                // This second bar uses 70% of the card width, so it reads as a shorter line of
                // secondary text.
                Box(
                    Modifier
                        .height(3.dp)
                        .fillMaxWidth(0.7f)
                        .clip(CircleShape)
                        .background(swatch.textVariant),
                )
            }
            // Compact tiles show selection only through the border.
            if (selected && !compact) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(local.signal),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon needs no description, because selectable already reports the
                    // selected state.
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = local.onSignal,
                    )
                }
            }
        }
        // The visible label appears only in the loose layout. Compact tiles carry the name in the
        // semantics set above.
        if (!compact) {
            Text(
                text = choice.name,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}
