/*
 * Shows a card of category groups, each of which can expand to show chips that open an app list,
 * plus an extra watch row when watch apps exist. CategoryList sorts the groups by their localized
 * names and works out where the watch row goes. It then draws each group through CategoryGroupRow
 * and the watch entry through WatchRow. Only one group is open at a time, tracked by a saveable
 * id. Chips and the watch row both navigate by passing an AppListType.Category key to onNavigate.
 */
package de.dalbevik.myzel.ui.categories

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.dalbevik.myzel.ui.compat.HorizontalDivider
import de.dalbevik.myzel.ui.compat.OutlinedCard
import de.dalbevik.myzel.watch.rememberHasWatchApps

import org.evvero.R
import org.evvero.ui.categories.CategoryChip
import org.evvero.ui.categories.CategoryGroup
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.categories.ChipFlowRow
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.utils.ExpandIconArrow

/**
 * MYZEL — zeigt zusätzlich eine Zeile für Uhr-Apps (Kategorie „myzel.watch“), wenn solche Apps vorhanden sind,
 * alphabetisch nach Namen zwischen den Gruppen einsortiert.
 */
@Composable
fun CategoryList(
  map: Map<CategoryGroup, List<CategoryItem>>?,
  onNavigate: (NavigationKey) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Holds the id of the one expanded group, or null when all are collapsed; rememberSaveable keeps
  // it across configuration changes.
  var openedId by rememberSaveable { mutableStateOf<String?>(null) }
  // The whole section, title included, animates away while map is null or empty.
  AnimatedVisibility(visible = !map.isNullOrEmpty()) {
    Column(modifier = modifier) {
      val resources = LocalResources.current
      Text(
        text = stringResource(R.string.main_menu__categories),
        modifier = Modifier.padding(horizontal = 16.dp),
        fontSize = 20.sp,
        style = MaterialTheme.typography.titleMediumEmphasized,
      )
      // Re-sorted only when map changes; String.compareTo is an ordinal, case-sensitive comparison
      // of characters, not locale collation.
      val sortedMap = remember(map) {
        // sort groups by their localized names
        @Suppress("DEPRECATION")
        map?.toSortedMap { g1, g2 ->
          val n1 = resources.getString(g1.name)
          val n2 = resources.getString(g2.name)
          n1.compareTo(n2)
        }
      }
      val watchCategory = stringResource(R.string.myzel_category_watch)
      val groupEntries = sortedMap?.entries?.toList().orEmpty()
      // position of the watch row: before the first group whose name sorts after it, -1 if there are no watch apps
      val watchIdx: Int =
        if (rememberHasWatchApps()) {
          // Uses the same ordinal comparison as the sort, so the watch row lands between the right
          // groups. Example: names "Games", "Tools", "Zoo" and watch name "Watch" give index 2,
          // before "Zoo". Without "Zoo", indexOfFirst returns -1 and this maps it to size 2,
          // meaning the row goes last.
          groupEntries.indexOfFirst { resources.getString(it.key.name) > watchCategory }
            .let { idx -> if (idx < 0) groupEntries.size else idx }
        } else {
          -1
        }
      OutlinedCard(modifier = Modifier.padding(16.dp)) {
        Column {
          // The watch row is drawn just before group i when i equals watchIdx; a value of -1 never
          // matches.
          groupEntries.forEachIndexed { i, (group, list) ->
            if (i == watchIdx) {
              WatchRow(watchCategory, onNavigate)
              HorizontalDivider(Modifier.fillMaxWidth())
            }
            // Expansion comes from openedId, so opening one group collapses whichever was open;
            // clicking the open group sets openedId to null.
            val expanded = group.id == openedId
            val onClick: () -> Unit = {
              openedId = if (group.id == openedId) null else group.id
            }
            CategoryGroupRow(
              group = group,
              list = list,
              expanded = expanded,
              onClick = onClick,
              onNavigate = onNavigate,
            )
            // Each group row is followed by a divider, so a watch row placed last still sits below
            // one.
            HorizontalDivider(Modifier.fillMaxWidth())
          }
          // watch category goes last
          if (watchIdx == groupEntries.size) {
            // Reached only when no group name sorts after the watch name, including the case where
            // there are no groups.
            WatchRow(watchCategory, onNavigate)
          }
        }
      }
    }
  }
}

@Composable
fun GroupIcon(vector: ImageVector) {
  // The tile is clipped before the background is drawn, so the fill follows the small shape.
  Box(
    modifier = Modifier
      .size(40.dp)
      .clip(MaterialTheme.shapes.small)
      .background(MaterialTheme.colorScheme.primaryContainer),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      imageVector = vector,
      contentDescription = null,
      modifier = Modifier.semantics {
        // The icon is decorative and hidden from accessibility; the row's text carries the
        // meaning.
        hideFromAccessibility()
      },
      tint = MaterialTheme.colorScheme.onPrimaryContainer,
    )
  }
}

@Composable
fun CategoryGroupRow(
  group: CategoryGroup,
  list: List<CategoryItem>,
  expanded: Boolean,
  onClick: () -> Unit,
  onNavigate: (NavigationKey) -> Unit,
) {
  // The row and its trailing button share onClick, so tapping either one toggles expansion.
  ListItem(
    onClick = onClick,
    leadingContent = { GroupIcon(group.imageVector) },
    trailingContent = {
      IconButton(onClick = onClick) {
        ExpandIconArrow(expanded = expanded)
      }
    },
    supportingContent = {
      Text(
        text = stringResource(group.summary),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
      )
    },
    content = {
      Text(
        text = stringResource(group.name),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
      )
    },
  )
  // The group's item chips appear below the row only while it is expanded, with fade and height
  // animation.
  AnimatedVisibility(
    visible = expanded,
    enter = fadeIn() + expandVertically(),
    exit = fadeOut() + shrinkVertically(),
  ) {
    ChipFlowRow(Modifier.padding(8.dp)) {
      list.forEach {
        // Each chip opens the app list for its item, built from the item's name and id.
        CategoryChip(it, onClick = {
          val type = AppListType.Category(it.name, it.id)
          onNavigate(NavigationKey.AppList(type))
        })
      }
    }
  }
}

@Composable
fun WatchRow(watchCategory: String, onNavigate: (NavigationKey) -> Unit) {
  // Remembered with watchCategory and onNavigate as keys, so the lambda keeps the same identity
  // across recompositions until either changes. The row and the trailing button share it.
  val onClick = remember(watchCategory, onNavigate) {
    {
      // Uses the localized watch name as the category name and the fixed id "myzel.watch".
      onNavigate(
        NavigationKey.AppList(
          AppListType.Category(watchCategory, "myzel.watch"),
        ),
      )
    }
  }
  ListItem(
    onClick = onClick,
    leadingContent = {
      Box(
        modifier = Modifier
          .size(40.dp)
          .clip(MaterialTheme.shapes.small)
          .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
      ) {
        // Mirrors GroupIcon's tile but shows the watch icon instead.
        Icon(
          imageVector = AppIcons.Watch,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onPrimaryContainer,
          modifier = Modifier.semantics {
            hideFromAccessibility()
          },
        )
      }
    },
    trailingContent = {
      IconButton(onClick = onClick) {
        // A next arrow instead of an expand arrow, since this row navigates directly and has
        // nothing to expand.
        Icon(AppIcons.NavigateNext, null)
      }
    },
    supportingContent = {
      Text(stringResource(R.string.myzel_watch_main_description))
    },
    content = {
      Text(
        text = watchCategory,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
      )
    },
  )
}
