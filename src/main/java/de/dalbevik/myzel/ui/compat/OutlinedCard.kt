/*
 * Thin wrappers that pass only a modifier, and content for the card, to Material 3's OutlinedCard
 * and HorizontalDivider.
 */
package de.dalbevik.myzel.ui.compat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider as MaterialHorizontalDivider
import androidx.compose.material3.OutlinedCard as MaterialOutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Drop-in for `androidx.compose.material3.OutlinedCard`. */
@Composable
fun OutlinedCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    MaterialOutlinedCard(modifier = modifier, content = content)
}

/** Drop-in for `androidx.compose.material3.HorizontalDivider`. */
@Composable
fun HorizontalDivider(modifier: Modifier = Modifier) {
    // Only the modifier is passed, so the divider keeps Material's default thickness and colour.
    MaterialHorizontalDivider(modifier = modifier)
}
