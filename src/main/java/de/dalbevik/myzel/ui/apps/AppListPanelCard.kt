/*
 * Renders one app list row as a PanelCard whose collapsed face shows the icon, name, badge pills
 * and summary, and whose expanded content is an AppPanel for the same package. Badge flags are
 * derived from the package name, install state and update age. A single isFaded flag dims the
 * icon, name and summary together, so an installed app with no pending update reads as one muted
 * row. Open and active state come from the caller, and the host supplies the panel callbacks and
 * the bottom inset.
 */
package de.dalbevik.myzel.ui.apps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.evvero.ui.apps.MyAppItem
import org.evvero.ui.lists.AppListItem

/** A list row that expands inline into the shared [AppPanel]. */
@Composable
fun AppListPanelCard(
  item: AppListItem,
  myAppItem: MyAppItem?,
  isOpen: Boolean,
  isActive: Boolean,
  host: AppPanelHost,
  modifier: Modifier,
  itemModifier: Modifier,
  updatedDays: Long? = null,
) {
  // The icon, title and subtitle slots all read this one state, so their fading always agrees.
  val badges =
    rememberAppBadgeState(
      packageName = item.packageName,
      isInstalled = item.isInstalled,
      updatedDays = updatedDays,
    )
  // coveredBottom is passed through so the expanded card can account for the part the hosting
  // screen covers from below.
  PanelCard(
    isOpen = isOpen,
    isActive = isActive,
    coveredBottom = host.coveredBottom,
    modifier = modifier,
    itemModifier = itemModifier,
    itemContent = {
      Box(modifier = Modifier.fadedIcon(badges.isFaded)) { RowIcon(item.iconModel) }
    },
    title = {
      FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
      ) {
        Text(text = item.name, modifier = Modifier.faded(badges.isFaded))
        // The pills share the FlowRow with the name, so they wrap onto a new line when the name is
        // long.
        AppBadgePills(badges)
      }
    },
    subtitle = { Text(text = item.summary, modifier = Modifier.faded(badges.isFaded)) },
    panelContent = {
      AppPanel(
        packageName = item.packageName,
        name = item.name,
        item = myAppItem,
        host = host,
      )
    },
  )
}
