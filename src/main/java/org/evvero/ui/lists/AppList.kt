/*
 * Shows one app list in a scaffold with a back button and a filter toggle. The body is the filter
 * panel while the toggle is on, and a loading indicator while the apps are null. Otherwise it is a
 * lazy column of rows, where a tap passes the package name to onAppClick and the row matching
 * selectedPackageName is marked selected.
 */
package org.evvero.ui.lists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.lists.AppListRow
import de.dalbevik.myzel.ui.lists.AppsFilter
import org.evvero.R
import org.evvero.ui.utils.BigLoadingIndicator

/**
 * The apps of one list under its title. The filter button swaps the list for its filters and back;
 * a null list of apps is still loading.
 */
@Composable
fun AppList(
    title: String,
    info: AppListInfo,
    selectedPackageName: String?,
    onAppClick: (String) -> Unit,
    onBack: () -> Unit,
) {
    // rememberSaveable keeps the toggle across configuration changes and recreation of the
    // process.
    var showFilters by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = { BackButton(onBack) },
            actions = {
                IconButton(onClick = { showFilters = !showFilters }) {
                    // The toggle is labelled with the sort title string.
                    Icon(Icons.Filled.FilterList, contentDescription = stringResource(R.string.sort_title))
                }
            },
        )
    }) { padding ->
        val apps = info.model.apps
        // Filters come first, so they can be opened while the apps still load.
        when {
            // The filter panel gets the whole info, both the model and the actions that change it.
            showFilters -> AppsFilter(info, Modifier.padding(padding))
            apps == null -> BigLoadingIndicator(Modifier.padding(padding))
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = padding) {
                // Package names are the keys, so they must be unique in the list, because
                // LazyColumn throws on a duplicate key.
                items(apps, key = { it.packageName }) { item ->
                    AppListRow(
                        item = item,
                        selected = item.packageName == selectedPackageName,
                        modifier = Modifier.clickable { onAppClick(item.packageName) },
                    )
                }
            }
        }
    }
}
