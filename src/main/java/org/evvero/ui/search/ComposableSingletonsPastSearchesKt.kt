/*
 * Holds three composable lambdas kept as top-level values. The first shows the clear label from
 * string resources. The second draws the history icon with no content description, clipped to a
 * circle and filled with the surface container color, with 8 dp of padding. The third builds three
 * sample SavedSearch entries with ids 1 to 3 and passes them to pastSearches inside a LazyColumn.
 */
package org.evvero.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.evvero.R
import org.evvero.search.SavedSearch

/**
 * The content of the "Clear" button
 */
internal val lambda231360279: @Composable (RowScope.() -> Unit) =
    {
        Text(stringResource(R.string.clear))
    }

/**
 * The history icon of a past search, on a circular background
 */
internal val lambda500781582: @Composable (() -> Unit) =
    {
        Icon(
            Icons.Default.History, null,
            Modifier
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(8.dp)
        )
    }

/**
 * A list of sample past searches
 */
internal val lambda227562750: @Composable (() -> Unit) =
    {
        val pastSearches = listOf(
            SavedSearch(1, "foo"),
            SavedSearch(2, "foo bar"),
            SavedSearch(3, "foobar"),
        )
        LazyColumn {
            // The two empty lambdas fill the remaining parameters with functions that do nothing,
            // so this sample attaches no behaviour to them.
            pastSearches(pastSearches, {}, {})
        }
    }
