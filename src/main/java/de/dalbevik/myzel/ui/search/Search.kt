/*
 * Builds the search screen. GlobalSearch reads a SearchInfo, decides whether the keyboard should
 * appear, and passes its actions to TopSearchBar and SearchContent. One TextFieldState is shared
 * by all of them, so the field, the clear button and taps on past searches all edit the same text.
 * SearchField watches that text and reports it, debounced, as either a search or a clear.
 * SearchContent then shows a loading indicator, history and default categories, or the result
 * lists, depending on the results and the current text.
 */
package de.dalbevik.myzel.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.placeCursorAtEnd
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Keyboard
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import de.dalbevik.design.components.TagPill
import de.dalbevik.myzel.ui.apps.SectionTitle
import de.dalbevik.myzel.ui.apps.selectedColors
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.DropdownMenuItem
import de.dalbevik.myzel.ui.compat.ListItem
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.compat.TopAppBarOverflowButton
import de.dalbevik.myzel.ui.lists.AppListRow

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

import org.evvero.R
import org.evvero.search.SavedSearch
import org.evvero.search.SearchHelper
import org.evvero.ui.categories.CategoryChip
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.categories.ChipFlowRow
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.search.SearchInfo
import org.evvero.ui.search.SearchResults
import org.evvero.ui.utils.BigLoadingIndicator

/**
 * Global search screen scaffold. Type a query, see matching apps & categories, or show past
 * searches if no query yet.
 *
 * @param onNav Called with the navigation target when a result or category is selected
 * @param onBack Called when the back button is pressed
 */
@Composable
public fun GlobalSearch(
    info: SearchInfo,
    state: TextFieldState = rememberTextFieldState(),
    onNav: (NavigationKey) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on the flag, so this runs only when showKeyboard changes, not on every recomposition.
    // It reports back each time the flag becomes true.
    LaunchedEffect(info.showKeyboard) {
        if (info.showKeyboard) {
            info.onKeyboardShown()
        }
    }
    val searchResults = info.searchResults
    val controller = LocalSoftwareKeyboardController.current
    // An explicit request always wins. Otherwise the saved preference applies only when there is
    // nothing to show. Example: the preference is on and the results hold 3 apps, so this is false
    // and returning to a filled result list does not raise the keyboard. With null results, or no
    // apps and no categories, it is true.
    val autoShowKeyboard = info.showKeyboard || (info.autoShowKeyboard &&
        (searchResults == null || (searchResults.apps.isEmpty() && searchResults.categories.isEmpty())))
    // The onNav passed to the content hides the soft keyboard before forwarding the navigation
    // key.
    Scaffold(topBar = {
        TopSearchBar(
            state = state,
            shouldRequestFocus = autoShowKeyboard,
            actions = {
                if (state.text.isEmpty()) {
                    // The overflow menu appears only while the query is empty. The Switch has a
                    // null onCheckedChange, so the menu item's onClick does the toggling. It flips
                    // the preference and then closes the menu.
                    TopAppBarOverflowButton { onDismissRequest ->
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.search_auto_show_keyboard)) },
                            onClick = {
                                info.actions.setAutoShowKeyboard(!info.autoShowKeyboard)
                                onDismissRequest()
                            },
                            leadingIcon = { Icon(Icons.Rounded.Keyboard, contentDescription = null) },
                            trailingIcon = {
                                Switch(checked = info.autoShowKeyboard, onCheckedChange = null)
                            },
                        )
                    }
                }
            },
            onSearch = info.actions::search,
            onSearchCleared = info.actions::onSearchCleared,
            onBack = onBack,
        )
    }) { paddingValues ->
        SearchContent(
            results = searchResults,
            state = state,
            savedSearches = info.savedSearches,
            categoryItems = info.categories,
            onClearHistory = info.actions::clearSearchHistory,
            onNav = {
                controller?.hide()
                onNav(it)
            },
            innerPadding = paddingValues,
        )
    }
}

/**
 * Picks one of three states. If results are null and the text is searchable, it shows a loading
 * indicator. If results are null otherwise, it shows history and the default categories. If
 * results exist, it shows the result categories followed by the apps or a no-results message. Two
 * trailing spacers are appended in both list states.
 */
@Composable
fun SearchContent(
    results: SearchResults?,
    state: TextFieldState,
    savedSearches: List<SavedSearch>?,
    categoryItems: List<CategoryItem>?,
    onClearHistory: () -> Unit,
    onNav: (NavigationKey) -> Unit,
    innerPadding: PaddingValues,
) {
    // The results are passed as a key, so each new results object gets a fresh scroll state that
    // starts at the top. The saver keeps the position across recreation while the results stay the
    // same.
    val listState = rememberSaveable(results, saver = LazyListState.Saver) { LazyListState() }
    when {
        // Results are still loading for a searchable query
        results == null && SearchHelper.isSearchable(state.text) -> {
            // The IME padding keeps the indicator out from under the soft keyboard.
            BigLoadingIndicator(modifier = Modifier
                .padding(innerPadding)
                .imePadding())
        }

        else -> {
            // Captured here because the history click lambda runs outside composition and cannot
            // read the composition local.
            val keyboardController = LocalSoftwareKeyboardController.current
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = innerPadding,
            ) {
                // No results while the text is not searchable, so the idle content is shown
                // instead. Each section is skipped when its list is null or empty.
                if (results == null) {
                    if (savedSearches != null && savedSearches.isNotEmpty()) {
                        // A tap replaces the whole query text. It does not search directly:
                        // SearchField's debounced flow sees the new text and calls onSearch about
                        // 500 ms later.
                        pastSearches(
                            savedSearches,
                            onSearch = { query ->
                                state.edit { replace(0, length, query) }
                                keyboardController?.hide()
                            },
                            onClearHistory = onClearHistory,
                        )
                    }
                    if (categoryItems != null && categoryItems.isNotEmpty()) {
                        categories(categoryItems, onNav)
                    }
                } else {
                    // Matching categories are listed above the apps.
                    if (results.categories.isNotEmpty()) {
                        categories(results.categories, onNav)
                    }
                    // The message needs both an empty app list and searchable text. If the text
                    // has since become unsearchable, neither the message nor the app section is
                    // shown. Matching categories can still appear above the message.
                    if (results.apps.isEmpty() && SearchHelper.isSearchable(state.text)) {
                        item(key = "empty", contentType = "empty") {
                            Text(
                                text = stringResource(R.string.search_no_results),
                                modifier = Modifier.padding(16.dp),
                            )
                        }
                    } else if (results.apps.isNotEmpty()) {
                        // The pill shows the number of matched apps, for example "12" for twelve
                        // results.
                        item(key = "appsHeader", contentType = "header") {
                            SectionTitle(
                                title = stringResource(R.string.apps),
                                action = {
                                    TagPill(results.apps.size.toString(), compact = true)
                                },
                            )
                        }
                        // Items are keyed by package name, so every package may appear only once
                        // in results.apps. The stable keys are what let animateItem animate rows
                        // as the results change.
                        items(
                            results.apps,
                            key = { it.packageName },
                            contentType = { "app" },
                        ) { app ->
                            AppListRow(
                                item = app,
                                selected = false,
                                modifier = Modifier.animateItem().clickable { onNav(NavigationKey.AppDetails(app.packageName)) },
                            )
                        }
                    }
                }
                // Extra bottom space for the navigation bar inset, followed by a fixed 15 dp gap,
                // added in both list states.
                item { Spacer(modifier = Modifier.navigationBarsPadding()) }
                item { Spacer(modifier = Modifier.height(15.dp)) }
            }
        }
    }
}

/**
 * Search field that reports the debounced query to [onSearch] and an emptied query to
 * [onSearchCleared].
 */
@Composable
public fun SearchField(
    state: TextFieldState,
    onSearch: suspend (String) -> Unit,
    onSearchCleared: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used only for searches started from the keyboard action, which run outside the
    // LaunchedEffect below.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the collector starts once while the field is in composition. The cursor is
    // moved to the end first, so existing text is edited from its end. distinctUntilChanged drops
    // repeated text and debounce waits for a 500 ms pause. collectLatest cancels an onSearch still
    // running when newer text arrives. Example: typing "abc" quickly gives a single
    // onSearch("abc"). Any non-empty text is reported here; only the keyboard action checks
    // isSearchable.
    LaunchedEffect(Unit) {
        state.edit { placeCursorAtEnd() }
        snapshotFlow { state.text } // Observe the text within the snapshot
            .distinctUntilChanged()
            .debounce(500L)
            .collectLatest { query ->
                if (query.isEmpty()) {
                    // Empty text is reported as a clear rather than as a search for "".
                    onSearchCleared()
                } else {
                    onSearch(query.toString())
                }
            }
    }
    // The theme colour scheme and keyboard controller are read once here and used by the row, the
    // icon, the field and the keyboard action below.
    val keyboardController = LocalSoftwareKeyboardController.current
    val colors = MaterialTheme.colorScheme
    // A pill-shaped 48 dp row holds the leading icon, the text field and either a clear button or
    // a spacer.
    Row(
        modifier = Modifier
            .padding(end = 8.dp)
            .fillMaxWidth()
            .height(48.dp)
            .background(color = colors.surfaceContainerHigh, shape = CircleShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 14.dp, end = 10.dp)
                .size(22.dp),
            tint = colors.onSurfaceVariant,
        )

        // The caller's modifier goes on the text field, not the Row, so TopSearchBar's
        // focusRequester attaches to the editable field. weight(1f) lets the field take the space
        // between the icon and the trailing slot.
        BasicTextField(
            state = state,
            modifier = modifier.weight(1f),
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = colors.onSurface),
            cursorBrush = SolidColor(colors.primary),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            lineLimits = TextFieldLineLimits.SingleLine,
            onKeyboardAction = {
                // Does not trigger debounce
                if (SearchHelper.isSearchable(state.text)) {
                    // The Search key skips the debounce and runs the search at once in the
                    // remembered scope, hiding the keyboard, but only for searchable text.
                    keyboardController?.hide()
                    scope.launch {
                        onSearch(state.text.toString())
                    }
                }
            },
            decorator = TextFieldDecorator { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn in the same Box as the editable text and only while
                    // the text is empty, so the two never show together.
                    if (state.text.isEmpty()) {
                        Text(
                            text = stringResource(R.string.search_placeholder),
                            style = MaterialTheme.typography.bodyLarge,
                            color = colors.onSurfaceVariant,
                        )
                    }
                    innerTextField()
                }
            },
        )

        // The clear button shows only while there is text. The 14 dp spacer in the else branch
        // balances the leading icon's start padding when the button is absent.
        if (state.text.isNotEmpty()) {
            // In TopSearchBar this callback empties the text and then notifies upstream. The
            // emptied text also reaches the debounced flow, which reports a clear again.
            IconButton(onClick = onSearchCleared) {
                Icon(
                    imageVector = Icons.Rounded.Clear,
                    contentDescription = null,
                )
            }
        } else {
            Spacer(modifier = Modifier.width(14.dp))
        }
    }
}

/**
 * Top app bar containing the [SearchField].
 *
 * @param state Text field state
 * @param shouldRequestFocus Whether to focus the field and show the keyboard
 * @param onSearch Called when a search is performed
 * @param onSearchCleared Called after the query was cleared
 */
@Composable
internal fun TopSearchBar(
    state: TextFieldState = rememberTextFieldState(),
    shouldRequestFocus: Boolean = true,
    actions: @Composable RowScope.() -> Unit = {},
    onSearch: suspend (String) -> Unit,
    onSearchCleared: () -> Unit,
    onBack: () -> Unit,
) {
    // Remembered so the same requester stays attached to the field across recompositions.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // The search field takes the title slot of the app bar, with the back button as the navigation
    // icon and the caller's actions at the end.
    TopAppBar(title = {
        SearchField(
            state = state,
            onSearch = onSearch,
            onSearchCleared = {
                state.setTextAndPlaceCursorAtEnd("")
                onSearchCleared()
            },
            modifier = Modifier.focusRequester(focusRequester),
        )
    }, navigationIcon = {
        BackButton(onBack)
    }, actions = actions)
    // The effect runs after composition is applied, when the focusRequester is already attached to
    // the field. Keyed on the flag, so focus and the keyboard are requested again each time it
    // becomes true. Becoming false does not hide the keyboard.
    LaunchedEffect(shouldRequestFocus) {
        if (shouldRequestFocus) {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}

/**
 * Adds a header with a clear-history button, then one clickable row per saved search. A tap passes
 * that row's query to onSearch.
 */
fun LazyListScope.pastSearches(
    items: List<SavedSearch>,
    onSearch: (String) -> Unit,
    onClearHistory: () -> Unit,
) {
    item(key = "historyHeader", contentType = "header") {
        SectionTitle(
            title = stringResource(R.string.search_history),
            action = {
                TextButton(onClick = onClearHistory) {
                    Icon(Icons.Rounded.DeleteSweep, null, Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.clear))
                }
            },
        )
    }
    // Keys join time and query, so the same query saved at different times gets distinct rows. Two
    // entries with both the same time and the same query would share a key.
    items(
        items,
        key = { "history-${it.time}-${it.query}" },
        contentType = { "history" },
    ) { search ->
        val colors = selectedColors(false)
        ListItem(
            headlineContent = { Text(search.query) },
            modifier = Modifier
                .animateItem()
                .clickable { onSearch(search.query) },
            leadingContent = { Icon(Icons.Rounded.History, contentDescription = null) },
            colors = colors,
        )
    }
}

/**
 * Adds a header plus one lazy item holding every chip in a wrapping flow row, rather than one lazy
 * item per category. SearchContent calls this at most once per list, so the fixed keys stay
 * unique.
 */
fun LazyListScope.categories(categories: List<CategoryItem>, onNav: (NavigationKey) -> Unit) {
    item(key = "categoriesHeader", contentType = "header") {
        SectionTitle(title = stringResource(R.string.categories))
    }
    item(key = "categories", contentType = "categories") {
        // Each chip navigates to the app list for its category, built from the category's name and
        // id.
        ChipFlowRow(modifier = Modifier.padding(horizontal = 16.dp)) {
            categories.forEach { category ->
                CategoryChip(item = category, onClick = { onNav(NavigationKey.AppList(AppListType.Category(category.name, category.id))) })
            }
        }
    }
}
