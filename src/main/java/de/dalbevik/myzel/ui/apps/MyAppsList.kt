/*
 * Renders the My Apps screen as one lazy list whose sections always appear in a fixed order:
 * update hint or updates, installing apps, apps with issues, installed apps, then watch apps.
 * MyAppsList reads the lists and flags from info.model and sends user actions back through
 * info.actions. Every row is given its click behavior by the local onApp modifier, which depends
 * on whether a package is selected. Two remembered state holders, one for a pending update-all
 * action and one for a clicked issue row, drive the dialogs composed after the list. The shared
 * helpers SectionTitle, NameWithPills, RowIcon, selectedColors and UpdatePill give the three
 * private row composables a common layout and styling.
 */
package de.dalbevik.myzel.ui.apps

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItemColors
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import de.dalbevik.design.components.TagPill
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.myzel.ui.compat.ListItem
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import de.dalbevik.myzel.ui.compat.NotAvailableDialog
import de.dalbevik.myzel.ui.compat.OnboardingCard
import de.dalbevik.myzel.watch.rememberWatchApps
import de.dalbevik.myzel.watch.ui.watchAppsSection

import org.evvero.R
import org.evvero.database.NotAvailable
import org.evvero.database.UpdateInOtherRepo
import org.evvero.install.InstallState
import org.evvero.ui.apps.AppUpdateItem
import org.evvero.ui.apps.AppWithInstalledVersionRow
import org.evvero.ui.apps.AppWithIssueItem
import org.evvero.ui.apps.InstallingAppItem
import org.evvero.ui.apps.MyAppsInfo
import org.evvero.ui.utils.AsyncShimmerImage
import org.evvero.ui.utils.ExpandIconArrow
import org.evvero.ui.utils.VersionLine

/**
 * The My Apps list, grouped into sections: updates, installing apps, apps with issues and installed
 * apps, followed by the watch apps.
 */
@Composable
fun MyAppsList(
    info: MyAppsInfo,
    selectedPackageName: String?,
    lazyListState: LazyListState,
    onAppClick: (String) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Only the updates list is treated as possibly null, and null means neither its hint nor its
    // section is shown. The issue and installed lists are null-checked too, while installing is
    // used directly as non-null.
    val updatableApps = info.model.appUpdates
    val installing = info.model.installingApps
    val withIssues = info.model.appsWithIssue
    val installed = info.model.installedApps

    // Saved across recreation so that a restored screen does not count its existing updates as
    // new. Going from 2 updates to 3 scrolls to the top, but going from 3 to 2 only records 2. An
    // empty list leaves the count unchanged, so 2, then 0, then 2 does not scroll.
    val previousNumUpdates = rememberSaveable { mutableIntStateOf(0) }
    // Scroll to the top when more updates than before are available.
    LaunchedEffect(updatableApps) {
        updatableApps?.let {
            if (it.isNotEmpty()) {
                if (it.size > previousNumUpdates.intValue) lazyListState.animateScrollToItem(0)
                previousNumUpdates.intValue = it.size
            }
        }
    }

    // Keyed on the updates list, so the Update all button hidden after a tap comes back once a
    // different list arrives.
    val showUpdateAll = remember(updatableApps) { mutableStateOf(true) }
    // Holds the action waiting for confirmation on a metered connection. A non-null value is what
    // shows MeteredConnectionDialog below the list.
    val interactAfterCheck = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Set by clicking an issue row and handled after the list, either as a dialog or as
    // navigation.
    val showIssueDialog = remember { mutableStateOf<AppWithIssueItem?>(null) }
    // May be null, in which case the watch section is skipped entirely.
    val watchHandle = rememberWatchApps()

    // Issue rows pass their own onClick, and all other rows open the app through onAppClick. With
    // no selection, rows are plain clickables. Otherwise each row is selectable and marked
    // selected when its package matches, which pairs with selectableGroup on the list.
    fun Modifier.onApp(
        packageName: String,
        onClick: () -> Unit = { onAppClick(packageName) },
    ): Modifier =
        if (selectedPackageName == null) {
            clickable(onClick = onClick)
        } else {
            selectable(selected = packageName == selectedPackageName, onClick = onClick)
        }

    // Header and hint items use fixed letter keys and rows use package names, all inside one
    // LazyColumn. Compose rejects duplicate keys, so a package must not appear in two sections at
    // the same time.
    LazyColumn(
        modifier = modifier.then(if (selectedPackageName != null) Modifier.selectableGroup() else Modifier),
        state = lazyListState,
        contentPadding = contentPadding,
    ) {
        // The hint needs a loaded but empty updates list, the hint flag set, and no active search.
        // A non-empty list shows the updates section instead.
        if (updatableApps != null && updatableApps.isEmpty() && info.model.showUpdatesHint &&
            !info.model.isSearching()
        ) {
            item(key = "A-hint", contentType = "hint") {
                OnboardingCard(
                    title = stringResource(R.string.apps_updates_hint_title),
                    text = stringResource(R.string.apps_updates_hint_text),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    buttonText = stringResource(R.string.hide),
                    onButtonClick = { info.actions.onUpdatesHintSeen() },
                )
            }
        } else if (updatableApps != null && updatableApps.isNotEmpty()) {
            item(key = "A", contentType = "header") {
                val warn = stringResource(R.string.updates)
                // The subtitle appears only while offline, and SectionTitle draws it in the error
                // color by default.
                val subtitle = if (info.model.networkState.isOnline()) null else {
                    stringResource(R.string.banner_no_internet)
                }
                SectionTitle(title = warn, subtitle = subtitle) {
                    if (showUpdateAll.value) {
                        // The block both starts updating everything and hides the button. When the
                        // network state asks for a warning, the block is only stored, so the
                        // update starts only after the user confirms in the dialog.
                        Button(onClick = {
                            val block: () -> Unit = {
                                info.actions.updateAll()
                                showUpdateAll.value = false
                            }
                            if (info.model.networkState.showWarningDialog) {
                                interactAfterCheck.value = block
                            } else {
                                block()
                            }
                        }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(stringResource(R.string.update_all))
                                Icon(
                                    painter = painterResource(R.drawable.ic_download),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(start = 8.dp)
                                        .size(20.dp),
                                )
                            }
                        }
                    }
                }
            }
            items(
                items = updatableApps,
                key = { it.packageName },
                contentType = { "A" },
            ) { item ->
                UpdateRow(
                    item = item,
                    selected = item.packageName == selectedPackageName,
                    modifier = Modifier.onApp(item.packageName),
                )
            }
        }

        // When the clear button is offered, the header reads as recently installed apps. Otherwise
        // it reads as the installing summary title.
        if (installing.isNotEmpty()) {
            item(key = "B", contentType = "header") {
                val clear = info.model.showClearInstallingAppsButton
                val warn = stringResource(
                    if (clear) R.string.my_apps_header_recently_installed_apps
                    else R.string.notification_title_summary_installing,
                )
                SectionTitle(title = warn) {
                    if (clear) {
                        // Shown only together with the recently-installed title, and it calls
                        // removeInstallingApps.
                        TextButton(onClick = info.actions::removeInstallingApps) {
                            Text(stringResource(R.string.clear))
                        }
                    }
                }
            }
            items(
                items = installing,
                key = { it.packageName },
                contentType = { "B" },
            ) { item ->
                InstallingRow(
                    item = item,
                    selected = item.packageName == selectedPackageName,
                    modifier = Modifier.onApp(item.packageName),
                )
            }
        }

        if (!withIssues.isNullOrEmpty()) {
            item(key = "C", contentType = "header") {
                SectionTitle(title = stringResource(R.string.myzel_my_apps_problems_title))
            }
            // This hint card gets no buttonText, unlike the updates hint; both pass their seen
            // callback to onButtonClick.
            if (info.model.showAppIssueHint) {
                item(key = "C-hint", contentType = "hint") {
                    OnboardingCard(
                        title = stringResource(R.string.myzel_my_apps_issue_hint_title),
                        text = stringResource(R.string.app_issue_hint),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        onButtonClick = { info.actions.onAppIssueHintSeen() },
                    )
                }
            }
            // Issue rows override the default click and only record the item. The code after the
            // list then decides between a dialog and opening the app.
            items(
                items = withIssues,
                key = { it.packageName },
                contentType = { "C" },
            ) { item ->
                IssueRow(
                    item = item,
                    selected = item.packageName == selectedPackageName,
                    modifier = Modifier.onApp(
                        item.packageName,
                        onClick = { showIssueDialog.value = item },
                    ),
                )
            }
        }

        if (!installed.isNullOrEmpty()) {
            item(key = "D", contentType = "header") {
                SectionTitle(title = stringResource(R.string.my_apps_header_installed))
            }
            items(
                items = installed,
                key = { it.packageName },
                contentType = { "D" },
            ) { item ->
                AppWithInstalledVersionRow(
                    item = item,
                    selected = item.packageName == selectedPackageName,
                    modifier = Modifier.onApp(item.packageName),
                )
            }
        }

        // Watch-app rows come last and are hidden while searching.
        if (watchHandle != null && !info.model.isSearching()) {
            // Watch apps reuse onAppClick directly rather than onApp, so they get no selection
            // handling from this function.
            watchAppsSection(watchHandle, onAppClick)
        }
    }

    // On confirm, the stored block runs after the optional do-not-warn-again choice is saved.
    // Dismissing clears the pending action, so the update never starts.
    interactAfterCheck.value?.let {
        MeteredConnectionDialog(
            size = info.model.appUpdatesBytes,
            onConfirm = { dontWarnAgain ->
                if (dontWarnAgain) info.actions.onNotWarnWhenMetered()
                it.invoke()
            },
            onDismiss = { interactAfterCheck.value = null },
        )
    }
    // A repo-less app gets the not-available dialog; any other issue opens the app's page.
    showIssueDialog.value?.let { item ->
        if (item.issue is NotAvailable) {
            // Closing the dialog clears the recorded item, which removes the dialog from
            // composition.
            NotAvailableDialog(item.packageName) { showIssueDialog.value = null }
        } else {
            // Runs as an effect keyed on the item, not directly during composition. The state is
            // cleared first and the app page is opened once per click.
            LaunchedEffect(item) { showIssueDialog.value = null; onAppClick(item.packageName) }
        }
    }
}

/**
 * Lays out a section header as a weighted text column plus an action slot, so the action stays at
 * the end of the row. A count is appended to the title, for example title "Updates" with count 3
 * gives "Updates · 3". The title carries heading semantics, and the row is at least 56dp high.
 */
@Composable
internal fun SectionTitle(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    subtitleIsError: Boolean = true,
    count: Int? = null,
    action: @Composable RowScope.() -> Unit = {},
) {
    val colors = MaterialTheme.colorScheme
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(
                    start = 24.dp,
                    top = 8.dp,
                    end = 16.dp,
                    bottom = 4.dp,
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                if (count == null) title else "$title · $count",
                modifier = Modifier.semantics { heading() },
                color = colors.primary,
                style = MaterialTheme.typography.titleSmall,
            )
            // subtitleIsError defaults to true, so callers that don't pass it, such as the offline
            // notice, get the error color.
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = if (subtitleIsError) colors.error else colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        action()
    }
}

/** Name plus pills in a [FlowRow]. */
@Composable
internal fun NameWithPills(
    name: String,
    pills: @Composable () -> Unit,
) {
    // A FlowRow lets the pills wrap onto the next line when the name is long, with 6dp between the
    // name and each pill.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Text(name)
        pills()
    }
}

/** App icon clipped to the medium shape and hidden from accessibility. */
@Composable
internal fun RowIcon(model: Any?) {
    // The default app icon is passed as the placeholder. The image is 48dp, clipped to the theme's
    // medium shape, and skipped by accessibility services because the row's name already
    // identifies the app.
    val placeholder = painterResource(R.drawable.ic_repo_app_default)
    AsyncShimmerImage(
        model = model,
        contentDescription = null,
        modifier =
            Modifier
                .size(48.dp)
                .clip(MaterialTheme.shapes.medium)
                .semantics { hideFromAccessibility() },
        placeholder = placeholder,
    )
}

/**
 * Selected rows get the surfaceVariant container, and all others stay transparent. Each row
 * composable passes its own selected flag, computed by comparing package names.
 */
@Composable
internal fun selectedColors(selected: Boolean): ListItemColors =
    ListItemDefaults.colors(
        containerColor = if (selected) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent,
    )

@Composable
internal fun UpdatePill() {
    // Uses the primary and onPrimary colors. The trailing positional true matches the other
    // TagPill calls in this document.
    val colors = MaterialTheme.colorScheme
    TagPill(
        text = stringResource(R.string.myzel_tag_update),
        modifier = Modifier,
        container = colors.primary,
        onContainer = colors.onPrimary,
        true,
    )
}

/** An updatable app with its update pill and an expandable "What's new" text. */
@Composable
private fun UpdateRow(
    item: AppUpdateItem,
    selected: Boolean,
    modifier: Modifier,
) {
    // Plain remember, not rememberSaveable, so a row's expanded state is lost once the row leaves
    // composition, for example by scrolling away.
    var isExpanded by remember { mutableStateOf(false) }
    ListItem(
        headlineContent = { NameWithPills(item.name) { UpdatePill() } },
        modifier = modifier,
        supportingContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                VersionLine(item)
                // The polite live region lets accessibility services announce the revealed text
                // without interrupting other speech.
                AnimatedVisibility(
                    visible = isExpanded,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                ) {
                    Text(
                        item.whatsNew ?: "",
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
        leadingContent = { RowIcon(item.iconModel) },
        trailingContent = {
            if (item.whatsNew != null) {
                // The toggle exists only when whatsNew is non-null, so the empty-string fallback
                // above is never revealed through this button.
                IconButton(onClick = { isExpanded = !isExpanded }) {
                    ExpandIconArrow(isExpanded)
                }
            }
        },
        colors = selectedColors(selected),
    )
}

/** An app that is being downloaded or installed, showing its install state as pill or progress. */
@Composable
private fun InstallingRow(
    item: InstallingAppItem,
    selected: Boolean,
    modifier: Modifier,
) {
    // A single install state drives all three slots: the pill, the version line, and the trailing
    // progress indicator.
    val state = item.installState
    val colors = selectedColors(selected)
    ListItem(
        headlineContent = {
            NameWithPills(item.name) {
                // Installed shows a positive-colored pill and Error shows an error pill. Every
                // other state shows no pill and gets a progress indicator instead.
                if (state is InstallState.Installed) {
                    val designColors = LocalDesignColors.current
                    TagPill(
                        text = stringResource(R.string.myzel_tag_installed),
                        modifier = Modifier,
                        container = designColors.positive,
                        onContainer = designColors.onPositive,
                        true,
                    )
                } else if (state is InstallState.Error) {
                    TagPill(
                        text = stringResource(R.string.myzel_tag_error),
                        modifier = Modifier,
                        container = MaterialTheme.colorScheme.error,
                        onContainer = MaterialTheme.colorScheme.onError,
                        true,
                    )
                }
            }
        },
        modifier = modifier,
        supportingContent = {
            VersionLine(state.currentVersionName, state.versionName)
        },
        leadingContent = { RowIcon(item.iconModel) },
        trailingContent = {
            if (state !is InstallState.Installed && state !is InstallState.Error) {
                // Downloading shows determinate progress read through a lambda, and other
                // in-progress states show an indeterminate spinner. Installed and Error show
                // nothing in this slot.
                if (state is InstallState.Downloading) {
                    CircularProgressIndicator(
                        progress = { state.progress },
                        modifier = Modifier.size(28.dp),
                    )
                } else {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
            }
        },
        colors = colors,
    )
}

/** An app with an issue, marked with a pill. */
@Composable
private fun IssueRow(
    item: AppWithIssueItem,
    selected: Boolean,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    // An update found in another repository gets the secondary-container "other repo" pill. Every
    // other issue type gets the error-colored "problem" pill.
    val updateInOtherRepo = item.issue is UpdateInOtherRepo
    val rowColors = selectedColors(selected)
    ListItem(
        headlineContent = {
            NameWithPills(item.name) {
                TagPill(
                    text = stringResource(
                        if (updateInOtherRepo) {
                            R.string.myzel_tag_other_repo
                        } else {
                            R.string.myzel_tag_problem
                        },
                    ),
                    modifier = Modifier,
                    container = if (updateInOtherRepo) colors.secondaryContainer else colors.error,
                    onContainer =
                        if (updateInOtherRepo) colors.onSecondaryContainer else colors.onError,
                    true,
                )
            }
        },
        modifier = modifier,
        supportingContent = { Text(item.installedVersionName) },
        leadingContent = { RowIcon(item.iconModel) },
        colors = rowColors,
    )
}
