/*
 * Shows the install history screen: a scaffold with a top bar that hides on scroll and offers a
 * delete-all action, and a body that shows either a loading indicator or the history list. A local
 * flag controls the confirmation dialog. The top bar button only sets the flag, and onDeleteAll
 * runs only when the user confirms.
 */
package de.dalbevik.myzel.ui.history

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource

import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.compat.TopAppBarButton

import org.evvero.R
import org.evvero.ui.history.HistoryItem
import org.evvero.ui.utils.BigLoadingIndicator

/**
 * A null list means the history is still loading, and an empty list hides the delete action. A
 * null onBack leaves out the back button. useFoundation and onToggle pass unchanged to
 * HistoryList.
 */
@Composable
public fun History(
    list: List<HistoryItem>?,
    useFoundation: Boolean?,
    onToggle: (Boolean) -> Unit,
    onDeleteAll: () -> Unit,
    onBack: (() -> Unit)?
) {
    // Kept with remember, so the flag survives recomposition but resets when this composable
    // leaves composition.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Its nestedScrollConnection must be attached to the Scaffold below, or the bar will not react
    // to scrolling.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState())
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(R.string.install_history))
                },
                navigationIcon = {
                    if (onBack != null) BackButton(onBack)
                },
                actions = {
                    if (!list.isNullOrEmpty()) {
                        // Shown only for a loaded, non-empty list, when there is something to
                        // clear.
                        TopAppBarButton(
                            imageVector = Icons.Outlined.DeleteSweep,
                            contentDescription = stringResource(R.string.install_history_delete_ally),
                        ) {
                            // Only opens the dialog. Nothing is deleted here.
                            showDeleteDialog = true
                        }
                    }
                },
                scrollBehavior = scrollBehavior,
            )
        },
        content = { paddingValues ->
            // a null list means the history is still loading
            if (list == null) {
                BigLoadingIndicator(Modifier.padding(paddingValues))
            } else {
                HistoryList(list, useFoundation, onToggle, paddingValues)
            }
        }
    )

    // Both confirming and dismissing clear the flag, so the dialog closes either way.
    if (showDeleteDialog) {
        ContentDialog(
            title = stringResource(R.string.myzel_history_delete_title),
            confirmLabel = stringResource(R.string.delete),
            onConfirm = {
                onDeleteAll()
                showDeleteDialog = false
            },
            onDismiss = {
                showDeleteDialog = false
            },
            icon = Icons.Outlined.Delete,
            content = {
                Text(stringResource(R.string.myzel_history_delete_text))
            },
        )
    }
}
