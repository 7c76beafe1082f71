/*
 * Holds fixed composable bodies: a text label and an icon for the keyboard option, plus several
 * screens that place GlobalSearch in a full-size box anchored at the top start. Each screen first
 * creates its query state with rememberTextFieldState, then passes getSearchInfo data, that state
 * and two empty callbacks. The screens differ only in starting query text and in the results,
 * saved searches and categories handed to getSearchInfo.
 */
package org.evvero.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.evvero.R
import org.evvero.search.SavedSearch
import org.evvero.ui.utils.getAppListItems
import org.evvero.ui.utils.getCategoryItems
import org.evvero.ui.utils.getSearchInfo

// Shared composable lambdas used by the search screen and its previews.
object `ComposableSingletons$GlobalSearchKt` {

    internal val `lambda$694977235`: @Composable () -> Unit = {
        run {
            Text(stringResource(R.string.search_auto_keyboard))
        }
    }

    internal val `lambda$-625640656`: @Composable () -> Unit = {
        run {
            // A null contentDescription means accessibility services skip this icon rather than
            // announce it.
            Icon(
                imageVector = Icons.Default.Keyboard,
                contentDescription = null,
            )
        }
    }

    internal val `lambda$1156714985`: @Composable () -> Unit = {
        run {
            // rememberTextFieldState applies "foo bar" only on first composition and keeps later
            // edits across recompositions.
            val state_ = rememberTextFieldState("foo bar")

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // getSearchInfo is called with its defaults here, and both empty lambdas make any
                // action routed to these callbacks do nothing.
                GlobalSearch(
                    getSearchInfo(),
                    state_,
                    {},
                    {},
                )
            }
        }
    }

    internal val `lambda$-2062973699`: @Composable () -> Unit = {
        run {
            val state_ = rememberTextFieldState("f")
            // Three saved searches with distinct ids 1, 2 and 3, all starting with the same letter
            // as the query "f".
            val savedSearches_ = listOf(
                SavedSearch(1L, "foo"),
                SavedSearch(2L, "foo bar"),
                SavedSearch(3L, "foobar"),
            )

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Results are null here rather than empty, alongside the saved searches and the
                // full category list.
                GlobalSearch(
                    getSearchInfo(
                        null,
                        savedSearches_,
                        getCategoryItems(),
                    ),
                    state_,
                    {},
                    {},
                )
            }
        }
    }

    internal val `lambda$1798931472`: @Composable () -> Unit = {
        run {
            val state_ = rememberTextFieldState("foo")

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Unlike the null case above, this passes a SearchResults whose two lists are both
                // empty, while the query "foo" is non-empty.
                GlobalSearch(
                    getSearchInfo(
                        SearchResults(
                            listOf(),
                            listOf(),
                        ),
                        listOf(),
                        listOf(),
                    ),
                    state_,
                    {},
                    {},
                )
            }
        }
    }

    internal val `lambda$-1451359271`: @Composable () -> Unit = {
        run {
            // With no argument the query field starts empty.
            val state_ = rememberTextFieldState()

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                GlobalSearch(
                    getSearchInfo(
                        SearchResults(
                            listOf(),
                            getCategoryItems().subList(3, 5),
                        ),
                        listOf(),
                    ),
                    state_,
                    {},
                    {},
                )
            }
        }
    }

    internal val `lambda$2031132769`: @Composable () -> Unit = {
        run {
            val state_ = rememberTextFieldState()

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                GlobalSearch(
                    getSearchInfo(
                        SearchResults(
                            getAppListItems(),
                            getCategoryItems().subList(0, 4),
                        ),
                        listOf(),
                    ),
                    state_,
                    {},
                    {},
                )
            }
        }
    }
}
