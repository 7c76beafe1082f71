/*
 * Composables for the repository screen: one list whose enabled repositories come first as
 * draggable, reorderable rows, followed by a header that shows or hides the disabled ones.
 * RepositoriesList splits the model's repositories into enabled and disabled groups and draws both
 * groups through RepoRow. Each row reports the user's intent upward through two setter callbacks:
 * the id of a repository to disable, or an enable action to run after a metered-connection
 * warning. The matching dialogs are drawn after the list whenever that state is non-null. Drag
 * moves reach the RepositoryInfo callbacks as Long repository ids.
 */
package de.dalbevik.myzel.ui.repositories

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.plus
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import de.dalbevik.design.theme.LocalDesignShapes
import de.dalbevik.design.theme.emphasizedSpec
import de.dalbevik.myzel.ui.compat.DisableRepoDialog
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog

import org.evvero.R
import org.evvero.ui.icons.packageVariant
import org.evvero.ui.repositories.RepositoryInfo
import org.evvero.ui.repositories.RepositoryItem
import org.evvero.ui.repositories.RepositoryRow

/**
 * Tap-to-expand header for the disabled repositories ("N more available repositories"): a
 * `surfaceContainer` surface whose chevron rotates with the expand animation
 * ([animateFloatAsState] over [emphasizedSpec]).
 */
@Composable
fun MoreRepositoriesHeader(
    count: Int,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shapes = LocalDesignShapes.current
    // Goes from 0 when collapsed to 1 when expanded and drives only the chevron's rotation.
    val expandProgress by animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = emphasizedSpec(),
        label = "more",
    )
    // The chevron rotates towards the layout direction's end side when collapsed, so the RTL
    // mirror points left.
    val direction = if (LocalLayoutDirection.current == LayoutDirection.Rtl) 1f else -1f
    // Used as the click label, so it names the action a tap performs: "collapse" while expanded,
    // "expand" while collapsed.
    val stateDescription = stringResource(
        if (expanded) R.string.collapse else R.string.expand,
    )
    // The padding sits outside the surface, so it acts as a margin. The corner radius is the mean
    // of the group and inner shapes. The drag shadow in RepositoriesList uses the same padding and
    // radius so that it lines up with a row.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = shapes.rowGap / 2f,
            ),
        shape = RoundedCornerShape((shapes.group + shapes.inner) / 2f),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // Padding comes after clickable, so the whole padded area, at least 56 dp tall, takes the
        // tap.
        Row(
            modifier = Modifier
                .clickable(onClickLabel = stateDescription, onClick = onClick)
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative, so no content description; the texts next to it carry the meaning.
            Icon(
                imageVector = packageVariant,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(16.dp))
            // Weight 1 gives the texts all the remaining width, which pushes the chevron to the
            // end edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Marking the title as a heading lets screen readers jump to it.
                Text(
                    text = stringResource(R.string.myzel_repos_more),
                    modifier = Modifier.semantics { heading() },
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = stringResource(R.string.myzel_repos_more_summary, count),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Positive rotation is clockwise. When collapsed in LTR, progress 0 gives -1 * 90 * 1
            // = -90°, so the down arrow points right. In RTL it gives +90°, so it points left.
            // When expanded, progress 1 gives 0° and the arrow points down. Halfway through the
            // animation in LTR it is -45°.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.rotate(direction * 90f * (1f - expandProgress)),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The repository list: the enabled repositories (selectable and reorderable by drag and drop),
 * followed by a [MoreRepositoriesHeader] that expands the disabled ones. Enabling a repository
 * may first ask for confirmation on a metered connection; disabling one always asks.
 */
@Composable
fun RepositoriesList(
    info: RepositoryInfo,
    state: LazyListState,
    values: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Draws nothing at all while the model has no repository list.
    val repos = info.model.repositories ?: return
    // Partition keeps the model's order inside each group.
    val (enabled, disabled) = repos.partition { it.enabled }
    // Only these ids may be dragged. The header's String key and the disabled rows' keys are not
    // in the set, so they stay fixed.
    val enabledIds = enabled.map { it.repoId }.toSet()
    // Saveable, so the expanded state survives recreation. The two dialog states below use plain
    // remember and do not.
    var moreExpanded by rememberSaveable { mutableStateOf(false) }

    // A non-null value here shows the disable confirmation. A non-null meteredAction shows the
    // metered warning. Both are set only through RepoRow's callbacks.
    var repoIdToDisable: Long? by remember { mutableStateOf(null) }
    var meteredAction: (() -> Unit)? by remember { mutableStateOf(null) }

    val currentRepositoryId = info.currentRepositoryId
    val shapes = LocalDesignShapes.current
    // Remembered per set of enabled ids, so the drag state sees a new predicate whenever a
    // repository is enabled or disabled.
    val canBeDragged: (key: Any) -> Boolean = remember(enabledIds) {
        { key -> key in enabledIds }
    }
    // Item keys are repoIds, which are Longs. Any other key type throws through error() instead of
    // being passed on. The lambda is remembered per info, so a new RepositoryInfo gives new
    // callbacks.
    val onMoved: (from: Any, to: Any) -> Unit = remember(info) {
        { from, to ->
            if (from is Long) {
                if (to is Long) {
                    info.onRepositoryMoved(from, to)
                } else error("to $to was not a repoId")
            } else error("from $from was not a repoId")
        }
    }
    // Same key check as onMoved, but forwards to the callback for a finished move.
    val onFinished: (from: Any, to: Any) -> Unit = remember(info) {
        { from, to ->
            if (from is Long) {
                if (to is Long) {
                    info.onRepositoriesFinishedMoving(from, to)
                } else error("to $to was not a repoId")
            } else error("from $from was not a repoId")
        }
    }
    val dragState = rememberDragDropState(
        lazyListState = state,
        canBeDragged = canBeDragged,
        onMoved = onMoved,
        onFinished = onFinished,
    )

    // The drag container is attached only when there are at least two enabled rows, since a single
    // row has nothing to swap with. The selectable group is added only when a current repository
    // exists, which matches the rows using selectable in that case.
    LazyColumn(
        modifier = modifier
            .then(if (enabled.size > 1) Modifier.dragContainer(dragState) else Modifier)
            .then(
                if (currentRepositoryId != null) Modifier.selectableGroup()
                else Modifier,
            ),
        state = state,
        contentPadding = values + PaddingValues(top = 8.dp),
        // the list's own scrolling would take the moves of a dragged row
        userScrollEnabled = dragState.draggingItemIndex == null,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keyed by repoId so the drag callbacks receive Long keys. The enabled rows come first in
        // the list, so their index here matches their position in the LazyColumn.
        itemsIndexed(enabled, key = { _, repo -> repo.repoId }) { index, repo ->
            DraggableItem(state = dragState, index = index) { isDragging ->
                // a shadow under the row while it is being dragged
                val elevation by animateDpAsState(if (isDragging) 4.dp else 0.dp)
                Box {
                    // The shadow box also stays composed while the elevation animates back down;
                    // it is removed only once the elevation reaches 0.
                    if (elevation > 0.dp) {
                        // takes the size of the sibling row without affecting the Box's measurement
                        Box(
                            Modifier
                                .matchParentSize()
                                .padding(horizontal = 16.dp, vertical = shapes.rowGap / 2f)
                                .dropShadow(
                                    shape = RoundedCornerShape((shapes.group + shapes.inner) / 2f),
                                    shadow = Shadow(
                                        radius = 8.dp,
                                        offset = DpOffset(elevation, elevation),
                                    ),
                                ),
                        )
                    }
                    // Gets setters for the two dialog states instead of showing dialogs itself.
                    RepoRow(
                        currentRepositoryId = currentRepositoryId,
                        info = info,
                        meteredAction = { meteredAction = it },
                        repoIdToDisable = { repoIdToDisable = it },
                        repo = repo,
                    )
                }
            }
        }

        // With no disabled repositories, both the header and the section are left out. The String
        // key cannot collide with the Long repository keys.
        if (disabled.isNotEmpty()) {
            item(key = "myzel_more_repositories") {
                MoreRepositoriesHeader(
                    count = disabled.size,
                    expanded = moreExpanded,
                    onClick = { moreExpanded = !moreExpanded },
                    modifier = Modifier.animateItem(),
                )
            }
            // Disabled rows exist only while expanded. animateItem animates them as they are
            // added, removed or moved.
            if (moreExpanded) {
                items(
                    count = disabled.size,
                    key = { index -> disabled[index].repoId },
                ) { index ->
                    RepoRow(
                        currentRepositoryId = currentRepositoryId,
                        info = info,
                        meteredAction = { meteredAction = it },
                        repoIdToDisable = { repoIdToDisable = it },
                        repo = disabled[index],
                        modifier = Modifier.animateItem(),
                    )
                }
            }
        }
    }

    // Confirming disables the stored repository. Dismissing clears the id, which closes the
    // dialog.
    repoIdToDisable?.let { repoId ->
        DisableRepoDialog(
            onConfirm = { info.onRepositoryEnabled(repoId, false) },
            onDismiss = { repoIdToDisable = null },
        )
    }

    // Confirming first stores the choice not to warn again, if it was ticked, and then runs the
    // deferred enable action.
    meteredAction?.let { action ->
        MeteredConnectionDialog(
            size = null,
            onConfirm = { noWarnMetered ->
                if (noWarnMetered) info.onNotWarnWhenMetered()
                action.invoke()
            },
            onDismiss = { meteredAction = null },
        )
    }
}

/** One repository row -- shared by the enabled group and the expanded disabled section. */
@Composable
private fun RepoRow(
    currentRepositoryId: Long?,
    info: RepositoryInfo,
    meteredAction: (() -> Unit) -> Unit,
    repoIdToDisable: (Long) -> Unit,
    repo: RepositoryItem,
    modifier: Modifier = Modifier,
) {
    // A null current id leaves every row unselected, even though repoIds are Longs.
    val selected = currentRepositoryId != null && currentRepositoryId == repo.repoId
    // without a current repository the rows are only clickable, otherwise selectable
    val selectionModifier = if (currentRepositoryId == null) {
        Modifier.clickable { info.onRepositorySelected(repo) }
    } else {
        // Selectable adds selection semantics that belong to the list's selectableGroup.
        Modifier.selectable(selected = selected) { info.onRepositorySelected(repo) }
    }
    RepositoryRow(
        repo = repo,
        selected = selected,
        onChecked = { enabled ->
            if (enabled) {
                // On a connection that needs a warning, the enable call is stored in
                // meteredAction, which opens the dialog; the repository is enabled only if the
                // user confirms. Otherwise it is enabled right away.
                if (info.model.networkState.showWarningDialog) {
                    meteredAction { info.onRepositoryEnabled(repo.repoId, true) }
                } else {
                    info.onRepositoryEnabled(repo.repoId, true)
                }
            } else {
                // Unchecking never disables directly. It records the id, which opens the
                // confirmation dialog.
                repoIdToDisable(repo.repoId)
            }
        },
        modifier = modifier.fillMaxWidth().then(selectionModifier),
    )
}
