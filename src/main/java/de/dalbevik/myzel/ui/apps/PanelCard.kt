package de.dalbevik.myzel.ui.apps

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.dalbevik.design.myzel.designCard

/**
 * A list card: the row ([itemContent], [title], [subtitle]) and, while [isOpen], the panel under
 * it. The active card is highlighted; an open card keeps [coveredBottom] free below the panel.
 */
@Composable
fun PanelCard(
    isOpen: Boolean,
    isActive: Boolean,
    coveredBottom: Dp,
    modifier: Modifier,
    itemModifier: Modifier,
    itemContent: @Composable () -> Unit,
    title: @Composable () -> Unit,
    subtitle: @Composable () -> Unit,
    panelContent: @Composable () -> Unit,
) {
    Column(modifier.designCard(highlighted = isActive)) {
        Row(
            itemModifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            itemContent()
            Column(Modifier.weight(1f)) {
                title()
                subtitle()
            }
        }
        AnimatedVisibility(isOpen, Modifier.padding(bottom = coveredBottom)) { panelContent() }
    }
}
