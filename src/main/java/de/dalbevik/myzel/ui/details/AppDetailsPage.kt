package de.dalbevik.myzel.ui.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.components.FloatingSurface
import de.dalbevik.design.components.PillButton
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import de.dalbevik.myzel.watch.WatchException
import dev.chrisbanes.haze.HazeState
import java.time.format.DateTimeFormatter
import org.evvero.R
import org.evvero.database.Repository
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.details.MainButtonState
import org.evvero.ui.repositories.RepoIcon
import org.evvero.ui.utils.startActivitySafe

val VersionLabelWidth = 92.dp

val DateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

val ShortDateTime = DateTimeFormatter.ofPattern("MM-dd HH:mm")

val Date = DateTimeFormatter.ofPattern("yyyy-MM-dd")

// Watch states in which the watch still has to be (re)configured.
val NEEDS_SET_UP = setOf(
    WatchException.Reason.NOT_SET_UP,
    WatchException.Reason.REFUSED,
    WatchException.Reason.VERSION,
)

val PillHeight = 52.dp

val PillEntrySize = 42.dp

private fun openAppDetailsSettings(item: LoadedAppDetailsItem, context: Context) {
    // The "package:" scheme plus the package name is what ACTION_APPLICATION_DETAILS_SETTINGS uses
    // to pick which app's system info screen to open.
    val uri = Uri.parse("package:${item.app.packageName}")
    // startActivitySafe is used because a device may have no activity for this settings action.
    context.startActivitySafe(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
}

@Composable
private fun BottomPills(
    visible: Boolean,
    hazeState: HazeState,
    item: LoadedAppDetailsItem,
    context: Context
) {
    // The whole bottom bar, both the pill and the options button, appears and disappears together.
    AnimatedVisibility(visible = visible) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
        ) {
            FloatingSurface(
                shape = RoundedCornerShape(PillHeight / 2f),
                hazeState = hazeState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .height(PillHeight),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(PillHeight)
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    BottomPillIcon(
                        icon = Icons.Default.Info,
                        contentDescription = R.string.myzel_details_app_info,
                        label = null,
                        onClick = { openAppDetailsSettings(item, context) },
                    )
                }
            }

            // Aligned BottomEnd inside the same Box as the pill, so the round options button
            // overlaps the right end of the full-width pill instead of taking its own row.
            Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                var menuOpen by remember { mutableStateOf(false) }
                // Same size as PillHeight so the round button lines up with the pill's top and
                // bottom edges.
                FloatingSurface(
                    shape = CircleShape,
                    hazeState = hazeState,
                    modifier = Modifier.size(PillHeight),
                ) {
                    // The clickable area is PillEntrySize, smaller than the surface, and clipped
                    // to a circle so the ripple stays round inside it.
                    Box(
                        modifier = Modifier
                            .size(PillEntrySize)
                            .clip(CircleShape)
                            .clickable { menuOpen = true },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = stringResource(R.string.options),
                        )
                    }
                }
                // The sheet exists only while menuOpen is true; dismissing resets the flag, so the
                // next tap on the options button opens a fresh sheet.
                if (menuOpen) {
                    AppOptionsSheet(item, onDismiss = { menuOpen = false })
                }
            }
        }
    }
}

@Composable
fun SourceButton(
    repository: Repository,
    loadedItem: LoadedAppDetailsItem,
    enabled: Boolean,
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled) { sourceButtonClick(loadedItem, repository) }
    ) {
        RepoIcon(repository, loadedItem.proxy,
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(32.dp * 0.22f)),
        )
    }
}

@Composable
private fun DescriptionCard(
    whatsNew: String?,
    description: String?,
    expanded: MutableState<Boolean>,
) {
    DetailsCard(
        title = stringResource(R.string.description),
        modifier = CardSpacing,
    ) {
        // The what's-new text is shown above the description and does not depend on the expanded
        // state.
        if (whatsNew != null) {
            Text(
                text = whatsNew,
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.value.copy(fontSize = 15.sp),
            )
        }
        // The more/less link appears only when there is a description, since it toggles only that
        // text.
        if (description != null) {
            SelectionContainer {
                descriptionText(description, expanded)
            }
            Box(modifier = Modifier.padding(top = 8.dp)) {
                LinkText(
                    text = stringResource(if (expanded.value) R.string.myzel_details_less
                    else R.string.myzel_details_more),
                    onClick = { toggleDescription(expanded) },
                )
            }
        }
    }
}

/**
 * The single main action. It shows the install progress while installing/updating,
 * otherwise an install/update/open pill or a status label, and, when an uninstall
 * is offered, an uninstall half next to it.
 *
 * The size shown is the suggested version's; a metered connection dialog is shown
 * when requested by the install action.
 */
@Composable
fun MainPill(
    item: LoadedAppDetailsItem,
    launcher: ActivityResultLauncher<Intent>,
    wearOffered: Boolean,
) {
    val context = LocalContext.current
    val confirmed = remember { mutableStateOf(false) }
    val v = item.suggestedVersion
    // Empty when there is no suggested version or it has no size, so the install and update labels
    // get an empty size and the update subtitle is left out.
    val size = v?.size?.let { megabytes(it) }.orEmpty()
    // Remembered per item and version so the install lambda keeps its identity across
    // recompositions and the pills below do not see a new onClick each time.
    val installInfo = remember(item, v) { { install(item, v, confirmed) } }
    val mod = Modifier.padding(16.dp, 8.dp)
    if (item.mainButtonState == MainButtonState.PROGRESS) {
        InstallProgress(item, mod)
    } else {
        val (label, action) = when (item.mainButtonState) {
            MainButtonState.INSTALL ->
                stringResource(R.string.myzel_details_install, size) to installInfo
            MainButtonState.UPDATE ->
                stringResource(R.string.myzel_details_update, size) to installInfo
            MainButtonState.NONE -> if (item.showOpenButton) {
                stringResource(R.string.myzel_details_open) to {
                    val intent: Intent? = context.packageManager
                        .getLaunchIntentForPackage(item.packageName)
                    // The package may have no launchable activity, in which case tapping Open does
                    // nothing.
                    if (intent != null) context.startActivity(intent)
                }
            } else if (wearOffered) {
                stringResource(R.string.myzel_details_status_watch) to null
            } else {
                stringResource(R.string.myzel_details_status_up_to_date) to null
            }
            else -> stringResource(R.string.myzel_details_status_loading) to null
        }
        val uninstall = item.actions.uninstallIntent
        // A fresh install has nothing to uninstall, so the split row is used only for update, open
        // or status states while an uninstall intent exists.
        if (uninstall != null && item.mainButtonState != MainButtonState.INSTALL) {
            val scheme = MaterialTheme.colorScheme
            val isUpdate = item.mainButtonState == MainButtonState.UPDATE
            Row(
                modifier = mod,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                HalfPill(
                    text = if (isUpdate) stringResource(R.string.myzel_details_update_title)
                    else label,
                    container = scheme.primary,
                    content = scheme.onPrimary,
                    enabled = action != null,
                    modifier = Modifier.weight(1f),
                    subtitle = if (isUpdate && size.isNotEmpty()) size else null,
                    onClick = remember(action) { { action?.invoke() } },
                )
                HalfPill(
                    text = stringResource(R.string.menu_uninstall),
                    container = scheme.error,
                    content = scheme.onError,
                    modifier = Modifier.weight(1f),
                    onClick = remember(launcher, uninstall) { { launcher.launch(uninstall) } },
                )
            }
        } else {
            PillButton(text = label, onClick = remember(action) { { action?.invoke() } }, modifier = mod, enabled = action != null)
        }
    }
    // The dialog shows only while confirmed is true; install() receives this state and is the only
    // shown way it can become true, and dismissing sets it back to false.
    if (confirmed.value) {
        MeteredConnectionDialog(
            size = v?.size,
            onConfirm = remember(item, v) { { ok: Boolean -> doInstall(item, v, ok) } },
            onDismiss = remember { { confirmed.value = false } },
        )
    }
}
