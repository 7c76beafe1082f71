/*
 * Shows the favourites page: a top bar with a back button, then a loading indicator while [model]
 * is null, or a lazy list of app rows. A hint row at the top says the list is empty or how many
 * favourites are unavailable. Each row is marked selected when its package matches
 * [selectedPackageName], and a click passes the package name to [onAppClick].
 */
package de.dalbevik.myzel.favorites

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.dalbevik.myzel.ui.lists.AppListRow
import org.evvero.R
import org.evvero.ui.utils.BigLoadingIndicator

/** The favourite apps; [selectedPackageName] marks the app whose details are shown beside. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(
    model: FavoritesModel?,
    selectedPackageName: String?,
    goBack: () -> Unit,
    onAppClick: (String) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.myzel_favorites), maxLines = 1) },
                navigationIcon = {
                    IconButton(goBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
                },
            )
        },
    ) { padding ->
        if (model == null) {
            // Only the content lambda returns here, so the top bar and its back button stay usable
            // while loading.
            BigLoadingIndicator(Modifier.padding(padding))
            return@Scaffold
        }
        LazyColumn(Modifier.selectableGroup(), contentPadding = padding) {
            // The empty text is chosen only when there are neither apps nor unavailable
            // favourites. For example, with 0 apps and 2 unavailable the hint is null and the
            // plural text shows 2 instead.
            val hint = when {
                model.apps.isEmpty() && model.unavailable == 0 -> R.string.myzel_favorites_empty
                else -> null
            }
            // With 3 apps and 0 unavailable, no hint row is added.
            if (hint != null || model.unavailable > 0) item(key = "hint") {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                Text(
                    text = hint?.let { stringResource(it) }
                        ?: pluralStringResource(R.plurals.myzel_favorites_unavailable, model.unavailable, model.unavailable),
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }
            // Lazy list keys must be unique, so each package name may appear only once in
            // [model.apps].
            items(model.apps, key = { it.packageName }) { app ->
                val selected = app.packageName == selectedPackageName
                // The selected semantics, inside the selectableGroup above, let accessibility
                // services report which row is the one shown beside.
                AppListRow(
                    app,
                    selected,
                    Modifier.semantics { this.selected = selected }.clickable { onAppClick(app.packageName) },
                )
            }
        }
    }
}
