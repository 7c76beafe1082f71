package de.dalbevik.myzel.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.dalbevik.myzel.ui.apps.AppBadgeRow
import de.dalbevik.myzel.ui.apps.AppBadgeState
import de.dalbevik.myzel.ui.apps.IconCircle
import de.dalbevik.myzel.ui.apps.rememberIsNew
import org.evvero.R
import org.evvero.install.InstallState
import org.evvero.ui.details.LoadedAppDetailsItem

private const val HEADER_ICON_SCALE = 1.2f
private const val HEADER_GAP_SCALE = 1.2f

/**
 * 58 dp scaled by 1.2 gives 69.6 dp for the header icon.
 */
val HeaderIconSize = 58.dp * HEADER_ICON_SCALE

/**
 * 12 dp scaled by 1.2 gives a 14.4 dp gap between the icon and the text column.
 */
val HeaderGap = 12.dp * HEADER_GAP_SCALE


@Composable
internal fun Header(item: LoadedAppDetailsItem, onBack: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a back action, a 16 dp spacer stands in for the button so the icon keeps a left
        // margin.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        } else Spacer(Modifier.width(16.dp))

        // Weight 1 lets this row take all width left after the back button, and the inner column's
        // weight makes long names ellipsize rather than push the icon out.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconCircle(icon = item.icon, size = HeaderIconSize)
            Spacer(Modifier.width(HeaderGap))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.name,
                    style = getPageTitle(MaterialTheme.typography),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                val byAuthor = item.app.authorName
                // The byline is omitted entirely when no author name is known.
                if (byAuthor != null) {
                    Text(
                        text = stringResource(R.string.myzel_details_by, byAuthor),
                        modifier = Modifier.padding(top = 2.4.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = getByline(MaterialTheme.typography),
                    )
                }
                if (rememberIsNew(item.app.packageName)) {
                    AppBadgeRow(
                        state = AppBadgeState(isInstalled = false, isUpdate = false, isNew = true),
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Progress indicator with a trailing control, shown during install.
 */
@Composable
internal fun InstallProgress(item: LoadedAppDetailsItem, modifier: Modifier) {
    val scheme = MaterialTheme.colorScheme
    val installState = item.installState
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(CircleShape)
            .background(scheme.onSurface.copy(alpha = 0.12156863f))
            .padding(start = 24.dp, end = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the Downloading state carries a determinate fraction; every other state falls back
        // to the indeterminate indicator.
        if (installState is InstallState.Downloading) {
            val trackColor = scheme.outlineVariant
            // Progress is read lazily through a lambda keyed on the current state.
            val fraction = remember(installState) { { installProgressFraction(installState) } }
            LinearProgressIndicator(
                progress = fraction,
                modifier = Modifier.weight(1f),
                trackColor = trackColor,
            )
        } else {
            val trackColor = scheme.outlineVariant
            LinearProgressIndicator(
                modifier = Modifier.weight(1f),
                trackColor = trackColor,
            )
        }
        // The trailing button is disabled once the flag has been set.
        val installRequested = remember { mutableStateOf(false) }
        // onInstallClick receives the mutable state itself, so it can flip the flag that disables
        // the button on the next recomposition.
        val onClick = remember(item) { { onInstallClick(item, installRequested) } }
        IconButton(onClick = onClick, enabled = !installRequested.value) {
            InstallIcon(scheme)
        }
    }
}
