package de.dalbevik.myzel.ui.details

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.evvero.R
import org.evvero.ui.details.LoadedAppDetailsItem

val PillEntrySize: Dp = 42.dp

@Composable
private fun BottomPillsRow(
    item: LoadedAppDetailsItem,
    context: Context,
) {
    // pillH sets the icon size of the favorite button, while PillEntrySize (42.dp) sets its touch
    // size, so the icon sits inside a larger target.
    val pillH = 28.dp
    Row(
        modifier = Modifier.padding(5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The app info pill is shown only when a version is installed, since installedVersionCode
        // is null otherwise.
        if (item.installedVersionCode != null) PillIcon(
            vector = Icons.Outlined.Info,
            text = stringResource(R.string.myzel_details_app_info),
            onClick = { bottomPillsInfoClick(item, context) },
        )
        FavoriteButton(packageName = item.app.packageName, size = PillEntrySize, iconSize = pillH)
        // The share pill is left out entirely when no share intent is available.
        item.actions.shareIntent?.let { intent ->
            PillIcon(
                vector = Icons.Outlined.Share,
                text = stringResource(R.string.menu_share),
                onClick = { bottomPillsShareClick(context, intent) },
            )
        }
    }
}

/**
 * Scrollable row of source buttons: the app's own repository first, then a divider
 * and the other repositories.
 */
@Composable
private fun DetailsCardRow(item: LoadedAppDetailsItem, scope: RowScope) {
    // If no repository matches the app's repoId, appRepo is null and every entry lands in
    // otherRepos. The divider is then skipped, so the row never starts with a stray separator.
    val appRepo = item.repositories.find { it.repoId == item.app.repoId }
    val otherRepos = item.repositories.filter { it.repoId != item.app.repoId }

    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        appRepo?.let { repo ->
            SourceButton(repository = repo, item = item, isOtherRepo = false)
        }
        // The divider appears only between two groups: the app's own repo and at least one other.
        // With a single repository, no line is drawn.
        if (appRepo != null && otherRepos.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(24.dp)
                    .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f))
            )
        }
        otherRepos.forEach { repo ->
            SourceButton(repository = repo, item = item, isOtherRepo = true)
        }
    }
}

@Composable
fun HalfPill(
    text: String,
    background: Color,
    contentColor: Color,
    modifier: Modifier,
    secondaryText: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(CircleShape)
            .background(
                if (enabled) background else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12156863f)
            )
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Disabled content is drawn in onSurface at about 38% alpha (0.38039216 ≈ 97/255), so both
        // the label and the secondary text fade together. Callers' contentColor is ignored while
        // enabled is false.
        val finalContentColor = if (enabled) contentColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38039216f)
        Text(
            text = text,
            color = finalContentColor,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Without secondaryText the column holds one line, still centred within the fixed 52.dp
        // height.
        if (secondaryText != null) {
            Text(
                text = secondaryText,
                color = finalContentColor,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
