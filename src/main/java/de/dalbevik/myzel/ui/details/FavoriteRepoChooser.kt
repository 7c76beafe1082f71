/*
 * Composables that wrap the library's app details header and repository chooser and add a favorite
 * toggle beside the chooser. AppDetailsHeader puts the shown app's package name into two
 * composition locals. RepoChooser reads that package name, so it only shows the favorite button
 * when it is composed inside the header. FavoriteButton gets the favorites manager from the
 * application's Hilt entry point, reads its checked state from the manager's favorites flow and
 * toggles through the manager, with a toast confirming each change.
 */
package de.dalbevik.myzel.ui.details

import android.widget.Toast
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.favorites.FavoritesEntryPoint
import de.dalbevik.myzel.ui.apps.LocalStampPackageName
import java.net.Proxy
import org.evvero.R
import org.evvero.database.Repository
import org.evvero.ui.details.LoadedAppDetailsItem

/** The app currently shown on the details screen. */
val LocalDetailsPackageName = staticCompositionLocalOf<String?> { null }

/**
 * Wraps F-Droid's app details header with the current details package available to
 * [RepoChooser] and to the app stamps.
 */
@Composable
fun AppDetailsHeader(
    item: LoadedAppDetailsItem,
    onMenuButtonClicked: (Any?) -> Unit,
    largePadding: PaddingValues,
    currentTimeMillis: Long = System.currentTimeMillis(),
) = CompositionLocalProvider(
    LocalDetailsPackageName provides item.app.packageName,
    LocalStampPackageName provides item.app.packageName,
) {
    // The fully qualified name is needed because an unqualified call here would resolve to this
    // same-named function and recurse.
    org.evvero.ui.details.AppDetailsHeader(
        item, onMenuButtonClicked, largePadding, currentTimeMillis,
    )
}

/**
 * Places a favorite button beside F-Droid's repository chooser. Without a details package,
 * or in inspection mode, only the plain chooser is shown.
 */
@Composable
fun RepoChooser(
    repos: List<Repository>,
    initialRepo: Long,
    currentRepo: Long,
    proxy: Proxy?,
    onRadioButtonClicked: (Long) -> Unit,
    onExpanded: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val packageName = LocalDetailsPackageName.current
    // In previews LocalInspectionMode is true, so the plain chooser is shown and FavoriteButton's
    // application entry-point lookup never runs there.
    if (packageName == null || LocalInspectionMode.current) {
        org.evvero.ui.details.RepoChooser(
            repos, initialRepo, currentRepo, proxy,
            onRadioButtonClicked, onExpanded, modifier,
        )
        return
    }
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weights split the row's width, after the 8 dp gap, in a 2:1 ratio. For example, a
        // 308 dp row leaves 300 dp, giving 200 dp to the chooser and 100 dp to the button. The
        // caller's modifier is applied to the Row, not to this inner chooser.
        Box(Modifier.weight(2f), contentAlignment = Alignment.TopStart) {
            org.evvero.ui.details.RepoChooser(
                repos, initialRepo, currentRepo, proxy,
                onRadioButtonClicked, onExpanded,
            )
        }
        FavoriteButton(
            packageName,
            Modifier
                .weight(1f)
                .padding(top = 8.dp)
                .height(56.dp),
        )
    }
}

/** Favorite toggle button aligned with, and by default matching the height of, the repository dropdown. */
@Composable
fun FavoriteButton(
    packageName: String,
    modifier: Modifier = Modifier,
    buttonSize: Dp = 56.dp,
    iconSize: Dp = 32.dp,
) {
    val context = LocalContext.current
    // The lookup is keyed on context, so it is repeated only when the context changes, not on
    // every recomposition.
    val favorites = remember(context) {
        EntryPointAccessors.fromApplication(context, FavoritesEntryPoint::class.java)
            .favoritesManager()
    }
    // Collection pauses while the lifecycle is below STARTED. Any change to the set recomposes
    // this button with a new checked state.
    val favoritePackageNames by favorites.favorites.collectAsStateWithLifecycle()
    val isFavorite = packageName in favoritePackageNames
    val description = stringResource(R.string.myzel_favorite)
    // The last toast is kept in state so that each new tap cancels the previous toast instead of
    // queuing another one behind it.
    var toast by remember { mutableStateOf<Toast?>(null) }
    Box(modifier, contentAlignment = Alignment.Center) {
        IconToggleButton(
            checked = isFavorite,
            onCheckedChange = {
                val message = if (favorites.toggle(packageName)) {
                    R.string.myzel_favorite_added
                } else {
                    R.string.myzel_favorite_removed
                }
                toast?.cancel()
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT).also { it.show() }
            },
            modifier = Modifier
                .size(buttonSize)
                .semantics(mergeDescendants = false) { contentDescription = description },
        ) {
            // When isFavorite flips, the logo fades between two looks. A favorite keeps its own
            // colors through Color.Unspecified, while a non-favorite is tinted onSurface at 38%
            // alpha.
            Crossfade(targetState = isFavorite, label = "favorite") { favorite ->
                Icon(
                    painter = painterResource(R.drawable.myzel_logo),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = if (favorite) Color.Unspecified
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                )
            }
        }
    }
}
