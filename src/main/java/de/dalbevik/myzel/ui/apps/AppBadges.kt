package de.dalbevik.myzel.ui.apps

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.RenderEffect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dagger.hilt.android.EntryPointAccessors

import de.dalbevik.design.components.TagPill
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.myzel.watch.rememberWatchApp

import org.evvero.R

/**
 * Status pill colours used by [AppBadgePills]:
 *  - Installiert: `positive` background + `onPositive` text.
 *  - Update: `primary` background + `onPrimary` text.
 *  - Neu: `tertiary` background + `onTertiary` text.
 *  - Watch: `secondaryContainer` background + matching on-color.
 */
val LocalStampPackageName = compositionLocalOf<String?> { null }

@Composable fun AppBadgePills(state: AppBadgeState) {
  // Neither installed nor updatable means neither pill is shown; there is no else branch.
  when {
    // Update takes precedence over Installiert; only one of the two is shown.
    state.hasUpdate ->
      TagPill(
        text = stringResource(R.string.myzel_tag_update),
        container = MaterialTheme.colorScheme.primary,
        onContainer = MaterialTheme.colorScheme.onPrimary,
        uppercase = true,
      )
    state.isInstalled -> {
      val colors = LocalDesignColors.current
      TagPill(
        text = stringResource(R.string.myzel_tag_installed),
        container = colors.positive,
        onContainer = colors.onPositive,
        uppercase = true,
      )
    }
  }
  // Neu is checked on its own, so it can sit next to Update, Installiert or nothing.
  if (state.isNew) {
    TagPill(
      text = stringResource(R.string.myzel_tag_new),
      container = MaterialTheme.colorScheme.tertiary,
      onContainer = MaterialTheme.colorScheme.onTertiary,
      uppercase = true,
    )
  }
  if (state.isWatch) {
    // Informational pill in secondaryContainer colours.
    TagPill(
      text = stringResource(R.string.myzel_tag_watch),
      container = MaterialTheme.colorScheme.secondaryContainer,
      onContainer = MaterialTheme.colorScheme.onSecondaryContainer,
      uppercase = true,
    )
  }
}

/**
 * Lightweight reactive helpers. Both bind to the EntryPoint's StateFlows so the
 * pill appears / disappears when the data changes.
 *
 * In Preview we skip the whole Hilt EntryPointAccessors lookup since there's
 * no app graph to query.
 */
@Composable fun rememberEntryPoint(): AppBadgesEntryPoint {
  val appContext = LocalContext.current
  // Looked up once per call site with no keys, so a later context change does not repeat the
  // lookup.
  return remember {
    EntryPointAccessors.fromApplication(appContext, AppBadgesEntryPoint::class.java)
  }
}

@Composable
fun rememberHasUpdate(packageName: String?): Boolean {
  // Returns before touching Hilt, so Previews, which have no app graph, and null packages always
  // get false.
  if (packageName == null || LocalInspectionMode.current) return false
  val entryPoint = rememberEntryPoint()
  // Collecting the StateFlow recomposes the caller whenever the set of packages changes.
  val updates by entryPoint.appUpdates().packageNames.collectAsState()
  return updates.contains(packageName)
}

@Composable
fun rememberIsNew(packageName: String?): Boolean {
  // Same guard as rememberHasUpdate: false in Preview or for a null package, with no graph lookup.
  if (packageName == null || LocalInspectionMode.current) return false
  val entryPoint = rememberEntryPoint()
  val news by entryPoint.newApps().packageNames.collectAsState()
  return news.contains(packageName)
}

@Composable
fun AppBadgeRow(state: AppBadgeState, modifier: Modifier = Modifier) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    AppBadgePills(state)
  }
}

@Composable
fun rememberAppBadgeState(packageName: String, isInstalled: Boolean, updatedDays: Long? = null): AppBadgeState {
  val hasUpdate = rememberHasUpdate(packageName)
  val isNew = rememberIsNew(packageName)
  val watch = rememberWatchApp(packageName)
  // All three lookups run on every call, so the badge set follows each flow independently.
  return AppBadgeState(
    isInstalled = isInstalled,
    hasUpdate = isInstalled && hasUpdate,
    isNew = isNew,
    isWatch = watch != null,
    updatedDays = updatedDays,
  )
}

/**
 * Apply the "installed but already up to date" treatment to a row's
 * container: 50% alpha.
 */
internal fun Modifier.faded(faded: Boolean): Modifier =
  if (!faded) this
  else this.graphicsLayer {
    // Only the opacity changes; the colours stay as they are.
    alpha = 0.5f
  }

/**
 * Cached grayscale matrix — desaturates the layer's content when applied via
 * `graphicsLayer { renderEffect = ... }`. Used for the "installed and up to date"
 * icon treatment.
 */
private val Grayscale: androidx.compose.ui.graphics.RenderEffect =
  RenderEffect.createColorFilterEffect(
      ColorMatrixColorFilter(
        ColorMatrix().apply { setSaturation(0f) }))
    .asComposeRenderEffect()

internal fun Modifier.fadedIcon(faded: Boolean): Modifier =
  if (!faded) this
  else this.graphicsLayer {
    alpha = 0.5f
    // RenderEffect is a platform class that exists only from API 31; here the icon is both greyed
    // and set to half opacity.
    renderEffect = Grayscale
  }
