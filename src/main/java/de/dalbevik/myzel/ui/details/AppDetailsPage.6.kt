package de.dalbevik.myzel.ui.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.dalbevik.design.components.PillButton
import de.dalbevik.myzel.watch.WatchInstallHandle
import de.dalbevik.myzel.watch.WatchReach
import de.dalbevik.myzel.watch.WearUpdateState
import de.dalbevik.myzel.watch.isRunning
import de.dalbevik.myzel.watch.ui.WearUpdateNote
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.ui.details.LoadedAppDetailsItem
import org.evvero.ui.details.Version
import org.evvero.ui.details.VersionItem

/** Content of the expanded versions list in the versions card: a header and one row per version. */
@Composable
private fun versionsCardContent(
  list: List<VersionItem>?,
  item: LoadedAppDetailsItem,
  state: MutableState<Boolean>,
  scope: AnimatedVisibilityScope,
) {
  Column(
    modifier = Modifier.padding(top = 8.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      modifier = Modifier.padding(bottom = 12.dp),
      text = stringResource(R.string.myzel_details_all_versions).uppercase(),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
    )
    list?.forEach { version ->
      Version(
        version,
        item.networkState.showWarningDialog,
        remember(item) {
          { appVersion: AppVersion -> versionsCardItemLambda(item, appVersion) }
        },
        item.actions.onNotWarnWhenMetered,
        remember(state) { suspend { state.value = true } },
      )
    }
  }
}

/** The eligible version's watch install / update / remove pills plus the running / status note. */
@Composable
fun WatchActions(
  handle: WatchInstallHandle,
  version: AppVersion,
) {
  val cs = MaterialTheme.colorScheme
  val task = handle.state
  // A failed watch update is shown here only while the watch is unreachable; otherwise the note is
  // dropped.
  handle.wearUpdate?.takeIf { w -> w !is WearUpdateState.Failed || handle.reach is WatchReach.Unreachable }
    ?.let { WearUpdateNote(it) }
  WatchTaskNote(task)
  // No install / update / remove actions while a task runs.
  if (task.isRunning) return
  val reach = handle.reach
  val eligible = handle.app
  // Eligibility data is needed for any action, so a connected watch without it still counts as
  // unreachable.
  val reachable = reach is WatchReach.Ok && eligible != null
  if (!reachable) WatchReachNote(reach)
  val installed = eligible?.installed == true
  when {
    !installed -> {
      // The Ok check repeats what reachable already implies so that reach is smart-cast and its
      // info name can be read.
      if (reachable && reach is WatchReach.Ok) {
        WatchNote(
          text = stringResource(R.string.myzel_details_watch_ready, reach.info.name),
          color = cs.primary,
        )
      }
      // The install pill stays visible but disabled when the watch cannot be reached, so the
      // option remains discoverable.
      PillButton(
        text = stringResource(R.string.myzel_details_watch_install),
        onClick = remember(handle, version) {
          { watchActionsInstallLambda(handle, version) }
        },
        enabled = reachable,
      )
    }
    else -> {
      // An absent signer yields an empty set, which turns the other-signer check off rather than
      // flagging a mismatch.
      val phoneSigners = version.signer?.sha256.orEmpty()
      // Both sides must report signers; only when neither set shares any digest is the watch copy
      // treated as signed by someone else.
      val otherSigner =
        phoneSigners.isNotEmpty() && eligible.signers.isNotEmpty() &&
          eligible.signers.none { it in phoneSigners }
      // A differently signed copy never counts as updatable, even when the phone's version code is
      // higher, so only removal is offered.
      val hasUpdate = !otherSigner && version.versionCode > eligible.versionCode
      if (reachable) {
        when {
          otherSigner -> {
            WatchNote(
              text =
              stringResource(R.string.myzel_details_watch_other_signer_installed, eligible.versionName),
              color = cs.error,
            )
            OtherSignerInfo(eligible)
          }
          hasUpdate -> WatchNote(
            stringResource(R.string.myzel_details_watch_update_available, eligible.versionName, version.versionName),
          )
          else -> WatchNote(
            stringResource(R.string.myzel_details_watch_installed, eligible.versionName),
            color = cs.primary,
          )
        }
      }
      // With an update available, update and remove share the row at equal weight; otherwise
      // remove is shown alone.
      if (hasUpdate) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          HalfPill(
            text = stringResource(R.string.myzel_details_watch_update),
            container = cs.primary,
            content = cs.onPrimary,
            modifier = Modifier.weight(1f),
            enabled = reachable,
            onClick = remember(handle, version) {
              { watchActionsUpdateLambda(handle, version) }
            },
          )
          HalfPill(
            text = stringResource(R.string.myzel_details_watch_remove_short),
            container = cs.error,
            content = cs.onError,
            modifier = Modifier.weight(1f),
            enabled = reachable,
            onClick = handle.uninstall,
          )
        }
      } else {
        HalfPill(
          text = stringResource(R.string.myzel_details_watch_remove),
          container = cs.error,
          content = cs.onError,
          modifier = Modifier,
          enabled = reachable,
          onClick = handle.uninstall,
        )
      }
    }
  }
}
