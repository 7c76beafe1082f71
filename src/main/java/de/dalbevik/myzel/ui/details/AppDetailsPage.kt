package de.dalbevik.myzel.ui.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.components.FloatingSurface
import de.dalbevik.myzel.watch.WatchException
import dev.chrisbanes.haze.HazeState
import java.time.format.DateTimeFormatter
import org.evvero.R
import org.evvero.database.Repository
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.repositories.RepoIcon
import org.evvero.ui.utils.startActivitySafe

/**
 * Scaled by 1.2: 58 dp becomes 69.6 dp.
 */
val HeaderIconSize = 58.dp * 1.2f

/**
 * 12 dp scaled by 1.2 gives 14.4 dp, matching the header icon scale.
 */
val HeaderGap = 12.dp * 1.2f

val VersionLabelWidth = 92.dp

val DetailLabelWidth = 100.dp

val CardSpacing = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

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
