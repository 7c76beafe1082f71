/*
 * Renders parts of an app details screen: a screenshot strip with a full-screen viewer, an options
 * sheet for update preferences and APK sharing, and an install-failure dialog. Screenshots keeps
 * two saved values, whether loading was allowed and which thumbnail is open, and it shows
 * ScreenshotViewer while that index is non-null. AppOptionsSheet reads flags from a
 * LoadedAppDetailsItem and calls the action lambdas in item.actions. Rows for nullable actions
 * appear only when the action is present. InstallErrorDialog shows a formatted reason and optional
 * selectable details.
 */
package de.dalbevik.myzel.ui.details

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.design.components.OptionsSheet
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.myzel.SettingsGroup
import de.dalbevik.design.components.SheetAction
import de.dalbevik.design.myzel.SwitchRow
import de.dalbevik.design.components.TagPill
import de.dalbevik.design.theme.LocalDesignShapes
import org.evvero.R
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.utils.AsyncShimmerImage
import org.evvero.ui.utils.startActivitySafe

/**
 * Each screenshot value is passed unchanged as the image model, so the list may hold anything the
 * image loader accepts. The list is only indexed and sized here, never changed.
 */
@Composable
internal fun Screenshots(
    metered: Boolean,
    screenshots: List<Any>,
) {
    // Saved with rememberSaveable, so the choice survives configuration changes. Nothing here sets
    // it back to false, so the strip stays visible once the user allows loading.
    var allowed by rememberSaveable { mutableStateOf(false) }
    // With metered=true and allowed=false the prompt shows. With metered=false the strip shows
    // whatever allowed holds, so the gate only matters on metered networks.
    if (metered && !allowed) {
        // On metered networks screenshots load only after the user asks for them.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.myzel_screenshots_metered),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            // Setting allowed recomposes this function into the else branch, which starts loading
            // the thumbnails.
            PillButton(
                text = stringResource(R.string.myzel_screenshots_load),
                onClick = { allowed = true },
            )
        }
    } else {
        // Null means the viewer is closed, and a number is the page the viewer opens on. Because
        // it is saveable, an open viewer reopens after recreation.
        var viewerIndex by rememberSaveable { mutableStateOf<Int?>(null) }
        val groupShape = LocalDesignShapes.current
        // Thumbnails a click away from the viewer below.
        val thumbnailShape =
            RoundedCornerShape((groupShape.group + groupShape.inner) / 2f)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The index is captured per item, so tapping the third thumbnail stores 2 and opens
            // the viewer on that page.
            itemsIndexed(screenshots) { index, screenshot ->
                AsyncShimmerImage(
                    model = screenshot,
                    modifier =
                        Modifier
                            .size(width = 120.dp, height = 240.dp)
                            .clip(thumbnailShape)
                            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                            .clickable { viewerIndex = index },
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    error = rememberVectorPainter(Icons.Default.Error),
                    placeholder = rememberVectorPainter(Icons.Default.Image),
                )
            }
        }

        // Dismissing the viewer clears the index. Swiping inside the viewer does not change
        // viewerIndex, so a reopened viewer starts at the tapped thumbnail.
        viewerIndex?.let { startIndex ->
            ScreenshotViewer(
                screenshots = screenshots,
                initialIndex = startIndex,
                onDismiss = { viewerIndex = null },
            )
        }
    }
}

/**
 * Builds the sheet contents from the item's state flags and its actions object. Each switch shows
 * the item's current flag, and toggling calls an action that takes no arguments, so the new value
 * comes from that action.
 */
@Composable
internal fun AppOptionsSheet(
    item: LoadedAppDetailsItem,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // allowBetaVersions is called directly, while ignoreAllUpdates, ignoreThisUpdate and shareApk
    // are nullable and each gates its own row.
    val actions = item.actions
    OptionsSheet(onDismiss = onDismiss, title = stringResource(R.string.myzel_details_options)) {
        // One "Updates" block carrying the release-channel and the
        // ignore switches.
        SettingsGroup(stringResource(R.string.updates)) {
            // The beta switch needs appPrefs to be present. It is disabled while all updates are
            // ignored.
            if (item.appPrefs != null) {
                row { position ->
                    SwitchRow(
                        position = position,
                        title = stringResource(R.string.menu_release_channel_beta),
                        checked = item.allowsBetaVersions,
                        onCheckedChange = { actions.allowBetaVersions() },
                        enabled = !item.ignoresAllUpdates,
                    )
                }
            }
            // This switch also drives the enabled state of the other two. With
            // ignoresAllUpdates=true, both the beta switch and the ignore-this switch are greyed
            // out.
            actions.ignoreAllUpdates?.let { ignoreAll ->
                row { position ->
                    SwitchRow(
                        position = position,
                        title = stringResource(R.string.menu_ignore_all),
                        checked = item.ignoresAllUpdates,
                        onCheckedChange = { ignoreAll() },
                    )
                }
            }
            // Shown only when a current update can be ignored, that is, when the action is
            // non-null.
            actions.ignoreThisUpdate?.let { ignoreThis ->
                row { position ->
                    SwitchRow(
                        position = position,
                        title = stringResource(R.string.menu_ignore_this),
                        checked = item.ignoresCurrentUpdate,
                        onCheckedChange = { ignoreThis() },
                        enabled = !item.ignoresAllUpdates,
                    )
                }
            }
        }
        // Lies outside the Updates group. The share intent is wrapped in a chooser titled with the
        // same label as the action. The sheet is dismissed after startActivitySafe is called,
        // whether or not an activity handled it.
        actions.shareApk?.let { shareIntent ->
            val actionLabel = stringResource(R.string.menu_share_apk)
            SheetAction(
                icon = Icons.Rounded.Share,
                label = actionLabel,
                onClick = {
                    context.startActivitySafe(
                        Intent.createChooser(shareIntent, actionLabel),
                    )
                    onDismiss()
                },
            )
        }
    }
}

/**
 * Both onConfirm and onDismiss route to onDismiss, so the Close button and a dismiss request act
 * the same way. The dialog is marked non-destructive and shows an error icon.
 */
@Composable
internal fun InstallErrorDialog(
    reason: String,
    details: String?,
    onDismiss: () -> Unit,
) {
    ContentDialog(
        title = stringResource(R.string.myzel_install_failed_title),
        confirmLabel = stringResource(R.string.myzel_close),
        onConfirm = onDismiss,
        onDismiss = onDismiss,
        destructive = false,
        icon = Icons.Rounded.ErrorOutline,
    ) {
        // The reason is inserted into the formatted string resource. It is not shown as a separate
        // block.
        Text(text = stringResource(R.string.myzel_install_failed_text, reason))
        // When details is null, only the sentence above appears. Otherwise the text is shown in a
        // 12sp monospace block on a raised surface.
        details?.let {
            // The error details stay selectable.
            SelectionContainer(
                modifier =
                    Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .clip(
                            RoundedCornerShape(
                                LocalDesignShapes.current.inner * 2f,
                            ),
                        ).background(MaterialTheme.colorScheme.surfaceContainerHighest)
                        .padding(10.dp),
            ) {
                Text(
                    text = it,
                    style = MaterialTheme.typography.mono.copy(fontSize = 12.sp),
                )
            }
        }
    }
}

/**
 * Full-screen pager over an app's screenshots on a black surface, with a close
 * button and a page counter.
 */
@Composable
internal fun ScreenshotViewer(
    screenshots: List<Any>,
    initialIndex: Int,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth=false lets the dialog span the full screen width.
    // decorFitsSystemWindows=false lets content draw behind the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
    ) {
        // The pager content insets itself, so the dialog window must not fit the insets.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // Runs after every successful composition, so the flag is reapplied each time. When the
        // parent view is not a DialogWindowProvider, window is null and nothing is changed.
        SideEffect {
            window?.let { w ->
                w.attributes = w.attributes.apply { fitInsetsTypes = 0 }
            }
        }
        // initialIndex is read only when the pager state is first created. The page count lambda
        // reads screenshots.size, so the pager follows the list's length.
        val pagerState = rememberPagerState(initialPage = initialIndex) { screenshots.size }
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each page loads its own screenshot. ContentScale.Fit shows the whole image without
            // cropping, unlike the cropped thumbnails.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                AsyncShimmerImage(
                    model = screenshots[page],
                    contentDescription = null,
                    // vertical padding keeps the shots clear of the close button
                    // and the page counter
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .safeDrawingPadding()
                            .padding(vertical = 56.dp),
                    contentScale = ContentScale.Fit,
                    error = rememberVectorPainter(Icons.Default.Error),
                    placeholder = rememberVectorPainter(Icons.Default.Image),
                )
            }
            // Sits at the top end, inset from the system bars, on a translucent white circle so it
            // stays visible over black and over images.
            IconButton(
                onClick = onDismiss,
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .safeDrawingPadding()
                        .padding(8.dp)
                        .background(Color.White.copy(alpha = 0.14f), CircleShape),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = stringResource(R.string.close),
                    tint = Color.White,
                )
            }
            // The counter appears only when there is more than one screenshot. currentPage is
            // zero-based, so the third of five pages shows "3 / 5".
            if (screenshots.size > 1) {
                TagPill(
                    text = "${pagerState.currentPage + 1} / ${screenshots.size}",
                    container = Color.White.copy(alpha = 0.14f),
                    onContainer = Color.White,
                    modifier =
                        Modifier
                            .align(Alignment.BottomCenter)
                            .safeDrawingPadding()
                            .padding(16.dp),
                )
            }
        }
    }
}
