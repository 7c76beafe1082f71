/*
 * Holds ready-made composable lambdas as top-level values. The first four draw small pieces: a
 * full-width wavy progress bar nudged 8dp upward, a 24dp circular spinner, a cancel icon with a
 * localized label, and a menu-open text for a row. The rest each place AppDetailsHeader at the
 * top-start of a Column and feed it a copy of testApp that changes only the fields needed for one
 * header state. Every header gets a no-op onAction, so any NavigationKey it emits is dropped, and
 * top content padding of 8dp, except the starting state, which uses 16dp.
 */
package org.evvero.ui.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.evvero.R
import org.evvero.download.NetworkState
import org.evvero.install.InstallState
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.utils.getRepository
import org.evvero.ui.utils.testApp

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val wavyProgressLambda: @Composable (AnimatedVisibilityScope) -> Unit = {
  LinearWavyProgressIndicator(modifier = Modifier
      .fillMaxWidth()
      .absoluteOffset(y = (-8).dp))
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val circularProgressLambda: @Composable (AnimatedVisibilityScope) -> Unit = {
  CircularProgressIndicator(modifier = Modifier.size(24.dp))
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val cancelIconLambda: @Composable (AnimatedVisibilityScope) -> Unit = {
  Icon(Icons.Default.Cancel, stringResource(R.string.cancel))
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val menuOpenTextLambda: @Composable RowScope.() -> Unit = {
  Text(stringResource(R.string.menu_open))
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val testAppLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Baseline case that passes testApp unchanged, so the header shows whatever state that sample
    // already carries.
    AppDetailsHeader(
        item = testApp,
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 8.dp),
    )
  }
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val testAppWithReposLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Fills every field this header variant reads: two repositories (the app's own repoId and the
    // getRepository() default), a fixed lastUpdated of 42L, and null author name, email and
    // website. installedVersionName takes the first listed version. The safe calls give null when
    // versions is null, but first() throws if the list exists and is empty.
    AppDetailsHeader(
        item = testApp.copy(
          networkState = NetworkState(true, true),
          lastUpdated = 42L,
          repositories = listOf(getRepository(testApp.app.repoId), getRepository()),
          authorName = null,
          authorEmail = null,
          authorWebsite = null,
          installedVersionName = testApp.versions?.first()?.version,
        ),
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 8.dp),
    )
  }
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val testAppWithVersionLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Same network state and installed version as the repository variant, but leaves repositories,
    // author fields and lastUpdated as testApp has them.
    AppDetailsHeader(
        item = testApp.copy(
          networkState = NetworkState(true, true),
          installedVersionName = testApp.versions?.first()?.version,
        ),
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 8.dp),
    )
  }
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val testAppDefaultLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Only the icon is cleared, so this shows how the header draws when there is no icon. All
    // other testApp fields stay as they are.
    AppDetailsHeader(
        item = testApp.copy(icon = null),
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 8.dp),
    )
  }
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val downloadingLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Models a download partway through: 3 * 1024 * 1024 = 3,145,728 of 8 * 1024 * 1024 =
    // 8,388,608 bytes, a ratio of 0.375. startMillis is read from the clock each time the lambda
    // runs, so the start always lies 9000 ms before that run. downloadId is null.
    AppDetailsHeader(
        item = testApp.copy(
          installState = InstallState.Downloading(
            packageName = "",
            versionName = "",
            cacheKey = "",
            versionCode = 23,
            downloadId = null,
            bytesDownloaded = 3 * 1024L * 1024L,
            totalBytes = 8 * 1024L * 1024L,
            startMillis = System.currentTimeMillis() - 9000L
          ),
          networkState = NetworkState(true, true),
        ),
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 8.dp),
    )
  }
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val downloadingAltLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Builds the same Downloading values as the lambda above: 3 MiB of 8 MiB, started 9000 ms
    // before the lambda runs, with the same network state.
    AppDetailsHeader(
        item = testApp.copy(
          installState = InstallState.Downloading(
            packageName = "",
            versionName = "",
            cacheKey = "",
            versionCode = 23,
            downloadId = null,
            bytesDownloaded = 3 * 1024L * 1024L,
            totalBytes = 8 * 1024L * 1024L,
            startMillis = System.currentTimeMillis() - 9000L
          ),
          networkState = NetworkState(true, true),
        ),
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 8.dp),
    )
  }
}

/** Top-level lambda field wrapper for Compose runtime-generated lambda caching. */
internal val startingLambda: @Composable () -> Unit = {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // The Starting state has only package, version name, cache key and versionCode 23, with no
    // byte counts. This header is also the one given 16dp of top padding instead of 8dp.
    AppDetailsHeader(
        item = testApp.copy(
            installState = InstallState.Starting(packageName = "", versionName = "", cacheKey = "", versionCode = 23),
          networkState = NetworkState(true, true),
        ),
        onAction = { _: NavigationKey -> },
        contentPadding = PaddingValues(top = 16.dp),
    )
  }
}
