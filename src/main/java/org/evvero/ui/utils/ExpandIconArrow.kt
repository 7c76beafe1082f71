package org.evvero.ui.utils

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import org.evvero.R

/** A down arrow that turns up while [expanded]; it names the action that a tap takes. */
@Composable
fun ExpandIconArrow(expanded: Boolean) {
    Icon(
        Icons.Filled.KeyboardArrowDown,
        contentDescription = stringResource(if (expanded) R.string.collapse else R.string.expand),
        modifier = Modifier.rotate(if (expanded) 180f else 0f),
    )
}
