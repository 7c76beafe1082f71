/*
 * Draws one row of the installed section from an InstalledAppItem; its colours come from
 * selectedColors, so they change when the row is the selected one.
 */
package org.evvero.ui.apps

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.dalbevik.myzel.ui.apps.RowIcon
import de.dalbevik.myzel.ui.apps.selectedColors
import de.dalbevik.myzel.ui.compat.ListItem

/** An installed app that is up to date: icon, name and installed version. */
@Composable
fun AppWithInstalledVersionRow(
    item: InstalledAppItem,
    selected: Boolean,
    modifier: Modifier,
) {
    // The caller's modifier is passed on unchanged, so the row adds no click handling of its own.
    ListItem(
        headlineContent = { Text(item.name) },
        modifier = modifier,
        supportingContent = { Text(item.versionName) },
        leadingContent = { RowIcon(item.iconModel) },
        colors = selectedColors(selected),
    )
}
