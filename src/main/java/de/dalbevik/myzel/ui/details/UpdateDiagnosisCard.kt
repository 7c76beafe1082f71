/*
 * Shows a card that explains why an installed app is not getting an update, and builds a
 * plain-text report of the same diagnosis for the clipboard. UpdateDiagnosisCard asks problemText
 * for the headline, explanation, reasons, solution and optional action, asks detailLines for the
 * label/value rows, and pairs each repository row with a status label. All three results feed both
 * the on-screen card and report(), so the copied text always matches what is displayed. The
 * expandable section renders the same Line and RepoRow data through DiagnosisLine and RepoLine.
 */
package de.dalbevik.myzel.ui.details

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalbevik.design.components.CardStatus
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.StatusTone
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.myzel.diagnose.CertInfo
import de.dalbevik.myzel.diagnose.Incompatibility
import de.dalbevik.myzel.diagnose.InstallerKind
import de.dalbevik.myzel.diagnose.RepoRow
import de.dalbevik.myzel.diagnose.RepoStatus
import de.dalbevik.myzel.diagnose.UpdateDiagnosis
import de.dalbevik.myzel.diagnose.UpdateProblem
import de.dalbevik.myzel.diagnose.androidName
import de.dalbevik.myzel.diagnose.appLabel
import de.dalbevik.myzel.diagnose.installerKind
import de.dalbevik.myzel.diagnose.shortSubject
import kotlinx.coroutines.launch
import org.evvero.R
import org.evvero.ui.details.LoadedAppDetailsItem
import java.util.Locale

/**
 * Opens the system page where the user can allow this app to install other apps. The target is
 * chosen by the "package:" URI built from the caller's own package name.
 */
fun openInstallPermission(context: Context) {
  context.startActivity(
    Intent(
      Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
      Uri.parse("package:" + context.packageName),
    )
  )
}

/**
 * Resolves a package name to its visible app label and falls back to the raw package name when
 * appLabel finds none. The lookup is remembered per package name, so recompositions do not repeat
 * it.
 */
@Composable
fun packageName(packageName: String): String {
  val context = LocalContext.current
  // Keyed on packageName, so a different package triggers a fresh lookup instead of reusing the
  // cached label.
  return remember(packageName) {
    appLabel(context, packageName) ?: packageName
  }
}

@Composable
fun UpdateDiagnosisCard(
  item: LoadedAppDetailsItem,
  diagnosis: UpdateDiagnosis,
) {
  // With no problem the composable returns before emitting anything, so the whole card is absent
  // rather than shown empty.
  val problem = diagnosis.problem ?: return
  val text = problemText(problem, diagnosis, item)
  val lines = detailLines(diagnosis)
  // Each repository row is resolved to its status label once and paired with it, so the card and
  // the report show identical wording.
  val rows = diagnosis.rows.map { it to label(it.status) }
  // The report is rebuilt on every composition from the same text, lines and rows the card
  // renders, so the copy button always copies the current diagnosis.
  val report = report(
    title = stringResource(
      R.string.myzel_diag_report_title,
      item.name,
      item.app.packageName,
    ),
    text = text,
    lines = lines,
    rows = rows,
  )

  // rememberSaveable keeps the expanded state across configuration changes, not just
  // recompositions.
  var expanded by rememberSaveable { mutableStateOf(false) }
  val clipboard = LocalClipboard.current
  // setClipEntry is a suspend call, so copying runs in this composition-bound scope instead of
  // directly inside the click handler.
  val scope = rememberCoroutineScope()

  SectionCard(
    stringResource(R.string.myzel_diag_title),
    modifier = CardSpacing,
    status = CardStatus(text.title, text.icon, text.tone),
  ) {
    Text(
      modifier = Modifier,
      text = text.text,
      style = small(MaterialTheme.typography, 14.sp).copy(lineHeight = 20.sp),
    )
    // Reasons are only filled for the Incompatible problem; for all other problems this list is
    // empty and adds no rows.
    text.reasons.forEach { reason ->
      Text(
        modifier = Modifier.padding(start = 4.dp, top = 2.dp),
        text = "•  " + reason,
        style = small(MaterialTheme.typography, 14.sp).copy(lineHeight = 20.sp),
      )
    }

    Text(
      modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
      text = stringResource(R.string.myzel_diag_solution),
      style = small(MaterialTheme.typography, 12.sp, FontWeight.SemiBold),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Text(
      modifier = Modifier,
      text = text.solution,
      style = small(MaterialTheme.typography, 14.sp).copy(lineHeight = 20.sp),
    )
    // The button needs both a label and a callback. For example, LastError always supplies
    // onAction but sets action to null when installing is already allowed, so no button appears
    // then.
    if (text.action != null && text.onAction != null) {
      PillButton(
        text = text.action,
        onClick = text.onAction,
        modifier = Modifier.padding(top = 12.dp),
      )
    }

    Row(
      modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      LinkText(
        text = stringResource(if (expanded) R.string.myzel_diag_hide_details else R.string.myzel_diag_show_details),
        onClick = { expanded = !expanded },
      )
      Spacer(Modifier.weight(1f))
      LinkText(
        text = stringResource(R.string.myzel_diag_copy_report),
        onClick = {
          scope.launch { clipboard.setClipEntry(ClipEntry(ClipData.newPlainText(null, report))) }
        },
      )
    }

    AnimatedVisibility(visible = expanded) {
      Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Rows with an empty label, such as later signers or the error message, render under the
        // preceding labelled row.
        lines.forEach { row -> DiagnosisLine(row) }
        // The sources heading appears only when there is at least one repository row to list under
        // it.
        if (rows.isNotEmpty()) {
          Text(
            modifier = Modifier.padding(top = 4.dp, bottom = 6.dp),
            text = stringResource(R.string.myzel_diag_sources),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
          rows.forEach { (row, status) ->
            RepoLine(row, status)
          }
        }
      }
    }
  }
}

@Composable
private fun problemText(
  problem: UpdateProblem,
  diagnosis: UpdateDiagnosis,
  item: LoadedAppDetailsItem,
): ProblemText {
  val context = LocalContext.current
  val installed = diagnosis.input.installed
  // The first row flagged as preferred counts as the active repository; if no row is flagged,
  // active is null, and every comparison against it treats the repository as not active.
  val preferred = diagnosis.rows.firstOrNull { it.isPreferred }
  val active = preferred?.repo
  return when (problem) {
    is UpdateProblem.SignerMismatch -> {
      // The installer kind decides which sentence explains how the app got onto the device; SELF
      // means this app installed it, so no extra sentence is added.
      val kind = installerKind(installed.installer, context.packageName)
      val Installer = installed.installer?.let { packageName(it) }
      val source = when (kind) {
        InstallerKind.STORE -> stringResource(R.string.myzel_diag_installed_via_store, Installer!!)
        InstallerKind.ADB,
        InstallerKind.UNKNOWN,
        -> stringResource(R.string.myzel_diag_installed_via_unknown)

        InstallerKind.FILE -> stringResource(R.string.myzel_diag_installed_via_file)
        // A null source is dropped by listOfNotNull below, leaving just the generic signer text.
        InstallerKind.SELF -> null
      }
      // When the problem names a repository whose signer fits, the text points to that repository
      // by name and offers to make it the preferred one.
      problem.repoWithSigner?.let {
        ProblemText(
          stringResource(R.string.myzel_diag_signer_title),
          Icons.Rounded.Key,
          StatusTone.ERROR,
          stringResource(R.string.myzel_diag_signer_text_older, it.name),
          action = if (active == null || it.repoId != active.repoId) {
            stringResource(R.string.myzel_diag_prefer_repo, it.name)
          } else {
            null
          },
          onAction = { item.actions.onPreferredRepoChanged(it.repoId) },
          solution = stringResource(R.string.myzel_diag_signer_solution_older, it.name),
        )
      } ?: ProblemText(
        stringResource(R.string.myzel_diag_signer_title),
        Icons.Rounded.Key,
        StatusTone.ERROR,
        listOfNotNull(
          stringResource(R.string.myzel_diag_signer_text),
          source,
        ).joinToString(" "),
        solution = if (kind == InstallerKind.STORE) {
          stringResource(R.string.myzel_diag_signer_solution_store, Installer!!)
        } else {
          stringResource(R.string.myzel_diag_signer_solution)
        },
      )
    }

    is UpdateProblem.Incompatible -> {
      // Each incompatibility becomes one bullet line in the card and one "- " line in the report.
      val reasons = problem.reasons.map { text(it, diagnosis) }
      ProblemText(
        stringResource(R.string.myzel_diag_incompatible_title),
        Icons.Rounded.Block,
        StatusTone.ERROR,
        stringResource(R.string.myzel_diag_incompatible_text, problem.versionName),
        reasons = reasons,
        solution = stringResource(R.string.myzel_diag_incompatible_solution),
      )
    }

    is UpdateProblem.OtherRepo -> {
      // With no preferred repository the name falls back to an empty string; the missing case
      // below uses a string that does not take this name at all.
      val inActive = active?.name ?: ""
      val inOther = problem.repo.name
      val version = problem.versionName
      // The message depends on how the preferred repository rates this app: NotNewer and Update
      // share one wording, and null means the preferred repository does not carry it.
      val status = when (problem.inPreferred) {
        RepoStatus.Signer -> stringResource(R.string.myzel_diag_other_repo_signer, inActive, inOther, version)
        is RepoStatus.Incompatible -> stringResource(R.string.myzel_diag_other_repo_incompatible, inActive, inOther, version)
        is RepoStatus.BetaOnly -> stringResource(R.string.myzel_diag_other_repo_beta, inActive, inOther, version)
        is RepoStatus.Ignored -> stringResource(R.string.myzel_diag_other_repo_ignored, inActive, inOther, version)
        RepoStatus.NotNewer,
        is RepoStatus.Update,
        -> stringResource(R.string.myzel_diag_other_repo_not_newer, inActive, inOther, version)

        null -> stringResource(R.string.myzel_diag_other_repo_missing, inOther, version)
      }
      // The action always switches the preferred repository to the one that has the update,
      // whatever the preferred repository's status was.
      ProblemText(
        stringResource(R.string.myzel_diag_other_repo_title, inOther),
        Icons.Rounded.SwapHoriz,
        StatusTone.ACCENT,
        status,
        action = stringResource(R.string.myzel_diag_prefer_repo, inOther),
        onAction = { item.actions.onPreferredRepoChanged(problem.repo.repoId) },
        solution = stringResource(R.string.myzel_diag_other_repo_solution, inOther),
      )
    }

    is UpdateProblem.BetaOnly -> ProblemText(
      stringResource(R.string.myzel_diag_beta_title),
      Icons.Rounded.Science,
      StatusTone.ACCENT,
      stringResource(R.string.myzel_diag_beta_text, problem.versionName),
      action = stringResource(R.string.myzel_diag_allow_beta),
      onAction = item.actions.allowBetaVersions,
      solution = stringResource(R.string.myzel_diag_beta_solution),
    )

    is UpdateProblem.Ignored -> ProblemText(
      stringResource(R.string.myzel_diag_ignored_title),
      Icons.Rounded.VisibilityOff,
      StatusTone.NEUTRAL,
      if (problem.all) {
        stringResource(R.string.myzel_diag_ignored_all_text)
      } else {
        stringResource(R.string.myzel_diag_ignored_this_text, problem.versionName)
      },
      action = if (problem.all) stringResource(R.string.myzel_diag_unignore_all) else stringResource(R.string.myzel_diag_unignore_this),
      onAction = if (problem.all) item.actions.ignoreAllUpdates else item.actions.ignoreThisUpdate,
      solution = stringResource(R.string.myzel_diag_ignored_solution),
    )

    is UpdateProblem.LastError -> {
      // Whether the device can install decides both the solution text and whether the permission
      // button is offered.
      val permission = diagnosis.input.device.canInstall
      // The time and version sentence always appears; a matching explanation for the error code is
      // appended with a space only when errorExplanation knows the code.
      val text = listOfNotNull(
        stringResource(
          R.string.myzel_diag_error_text,
          problem.error.versionName,
          problem.error.time.format(DateTime),
        ),
        errorExplanation(problem.code)?.let { stringResource(it) },
      ).joinToString(" ")
      ProblemText(
        stringResource(R.string.myzel_diag_error_title),
        Icons.Rounded.ErrorOutline,
        StatusTone.ERROR,
        text,
        action = if (permission) null else stringResource(R.string.myzel_diag_allow_install),
        onAction = { openInstallPermission(context) },
        solution = stringResource(
          if (permission) {
            R.string.myzel_diag_error_solution
          } else {
            R.string.myzel_diag_error_solution_permission
          },
        ),
      )
    }
  }
}

/**
 * Turns one incompatibility into a sentence. SDK limits are shown both as an Android name and as
 * the raw level, and the ABI case lists the app's ABIs next to the device's, each comma-joined.
 */
@Composable
private fun text(problem: Incompatibility, diagnosis: UpdateDiagnosis): String = when (problem) {
  is Incompatibility.AndroidTooNew -> stringResource(R.string.myzel_diag_reason_android_new, androidName(problem.maxSdk), problem.maxSdk)
  is Incompatibility.AndroidTooOld -> stringResource(R.string.myzel_diag_reason_android_old, androidName(problem.minSdk), problem.minSdk)
  is Incompatibility.Abi -> stringResource(R.string.myzel_diag_reason_abi, problem.abis.joinToString(", "), diagnosis.input.device.abis.joinToString(", "))
  Incompatibility.Other -> stringResource(R.string.myzel_diag_reason_other)
  is Incompatibility.Feature -> stringResource(R.string.myzel_diag_reason_feature, problem.feature)
  is Incompatibility.TargetTooOld -> stringResource(R.string.myzel_diag_reason_target, problem.targetSdk, problem.required)
}

/**
 * Builds the ordered detail rows: installed version, dates, installer chain, source, update owner,
 * signers, special flags, SDK levels, device, install permission and the last error. The order
 * here is also the order of the copied report.
 */
@Composable
private fun detailLines(diagnosis: UpdateDiagnosis): List<Line> {
  val installed = diagnosis.input.installed
  val device = diagnosis.input.device
  val context = LocalContext.current
  val unknown = stringResource(R.string.myzel_diag_unknown)
  val installer = installed.installer?.let { installerName(it, context.packageName) }
  val initiator = installed.initiator?.let { installerName(it, context.packageName) }
  // Maps the PackageInstaller source constant to a label; null adds no row, while any other
  // unlisted value, such as the unspecified constant, gets the generic unspecified label.
  val source = when (installed.packageSource) {
    PackageInstaller.PACKAGE_SOURCE_LOCAL_FILE -> R.string.myzel_diag_source_local
    PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE -> R.string.myzel_diag_source_downloaded
    PackageInstaller.PACKAGE_SOURCE_STORE -> R.string.myzel_diag_source_store
    PackageInstaller.PACKAGE_SOURCE_OTHER -> R.string.myzel_diag_source_other
    null -> null
    else -> R.string.myzel_diag_source_unspecified
  }
  val specials = buildList {
    // An updated system app is also a system app, so the updated case is checked first and only
    // one of the two labels is added.
    when {
      installed.isUpdatedSystemApp -> add(stringResource(R.string.myzel_diag_updated_system_app))
      installed.isSystemApp -> add(stringResource(R.string.myzel_diag_system_app))
    }
    // The figure shown is splitCount + 1, e.g. a splitCount of 2 is shown as 3.
    if (installed.splitCount > 0) add(stringResource(R.string.myzel_diag_bundle, installed.splitCount + 1))
    if (installed.isArchived) add(stringResource(R.string.myzel_diag_archived))
    if (!installed.isEnabled) add(stringResource(R.string.myzel_diag_disabled))
    if (installed.isDebuggable) add(stringResource(R.string.myzel_diag_debuggable))
    if (installed.isTestOnly) add(stringResource(R.string.myzel_diag_test_only))
  }
  val error = diagnosis.input.lastError
  return buildList {
    add(Line(stringResource(R.string.myzel_diag_installed), stringResource(R.string.myzel_diag_version_code, installed.versionName, installed.versionCode)))
    add(Line(stringResource(R.string.myzel_diag_first_installed), installed.firstInstallTime.format(Date)))
    // The last-updated row is added only when the time differs from the first install, so a
    // never-updated app shows one date.
    if (installed.lastUpdateTime != installed.firstInstallTime) {
      add(Line(stringResource(R.string.myzel_diag_last_updated), installed.lastUpdateTime.format(Date)))
    }
    add(Line(stringResource(R.string.myzel_diag_installer), installer ?: unknown))
    // The initiator is shown only when it is a different package from the installer, to avoid a
    // duplicate row.
    if (initiator != null && installed.initiator != installed.installer) {
      add(Line(stringResource(R.string.myzel_diag_initiator), initiator))
    }
    source?.let {
      add(Line(stringResource(R.string.myzel_diag_source), stringResource(it)))
    }
    // Update ownership exists only from API 34 (Android 14), so on older devices the row is left
    // out instead of showing "none".
    if (device.sdk >= 34) {
      add(
        Line(
          stringResource(R.string.myzel_diag_update_owner),
          installed.updateOwner?.let { installerName(it, context.packageName) }
          ?: stringResource(R.string.myzel_diag_none),
        ),
      )
    }
    // Only the first signer carries the label; later ones get an empty label and read as a
    // continuation in both the card and the report.
    installed.signers.forEachIndexed { index, signer ->
      add(line(signer, if (index == 0) stringResource(R.string.myzel_diag_signer) else ""))
    }
    installed.pastSigners.forEachIndexed { index, signer ->
      add(line(signer, if (index == 0) stringResource(R.string.myzel_diag_past_signers) else ""))
    }
    // Flags are joined with " · " into a single row, and the row is skipped when none apply.
    if (specials.isNotEmpty()) {
      add(Line(stringResource(R.string.myzel_diag_special), specials.joinToString(" · ")))
    }
    add(Line(stringResource(R.string.myzel_diag_sdk), stringResource(R.string.myzel_diag_sdk_value, installed.targetSdk, installed.minSdk)))
    add(
      Line(
        stringResource(R.string.myzel_diag_device),
        stringResource(R.string.myzel_diag_device_value, device.release, device.sdk, device.abis.joinToString(", ")),
      ),
    )
    add(Line(stringResource(R.string.myzel_diag_can_install), stringResource(if (device.canInstall) R.string.myzel_diag_yes else R.string.myzel_diag_no)))
    if (error != null) {
      add(
        Line(
          stringResource(R.string.myzel_diag_last_error),
          stringResource(R.string.myzel_diag_error_value, error.time.format(DateTime), error.versionName),
        ),
      )
      // The raw error message gets an empty label and a monospace style, so it reads as a
      // continuation of the last-error row.
      error.message?.let { add(Line("", it, mono = true)) }
    }
  }
}

/**
 * Builds a signer row: the shortened certificate subject, or an empty value when there is none,
 * plus the SHA-256 fingerprint as the row's hash.
 */
private fun line(signer: CertInfo, label: String): Line = Line(
  label,
  signer.subject?.let(::shortSubject) ?: "",
  signer.sha256,
)

/**
 * ADB installs get a fixed label and this app's own package shows only its label. Other packages
 * show "Label (package)" when a label was found, e.g. "Store (com.example.store)", and just the
 * package name otherwise, because packageName falls back to it.
 */
@Composable
private fun installerName(name: String, ownName: String): String = when (installerKind(name, ownName)) {
  InstallerKind.ADB -> stringResource(R.string.myzel_diag_adb)
  InstallerKind.SELF -> packageName(name)
  else -> packageName(name).let {
    if (it == name) it else "$it ($name)"
  }
}

@Composable
private fun DiagnosisLine(row: Line) {
  // A blank value is skipped, so a signer without a subject shows only its fingerprint line.
  DetailRow(row.label) {
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      if (row.value.isNotEmpty()) ValueText(row.value, row.mono, 14.sp)
      // The fingerprint is shown shortened on one ellipsized line, while the copy button receives
      // the full value in colon-separated form.
      row.hash?.let { hash ->
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text(
            modifier = Modifier.weight(1f),
            text = hash.shortHash(),
            style = MaterialTheme.typography.mono.copy(fontSize = 12.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          Spacer(Modifier.width(4.dp))
          // Full fingerprint as colon-separated uppercase byte pairs
          CopyButton(hash.uppercase(Locale.ROOT).chunked(2).joinToString(":"))
        }
      }
    }
  }
}

/**
 * Draws one repository: name with a preferred marker, a signer check mark and the status label,
 * with the newest version and short signer fingerprint beneath.
 */
@Composable
private fun RepoLine(row: RepoRow, status: String) {
  val colors = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  Column(
    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
        Text(
          modifier = Modifier.weight(1f),
          text = row.repo.name,
          style = typography.value,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
        if (row.isPreferred) {
          Text(
            text = " · " + stringResource(R.string.myzel_diag_preferred),
            color = LocalDesignColors.current.hint,
            style = small(typography, 12.sp),
            maxLines = 1,
          )
        }
      }
      // The check mark reflects only whether the repository's signer matches the installed app,
      // independent of the status label beside it.
      Text(
        modifier = Modifier.padding(start = 8.dp, end = 4.dp),
        text = if (row.signerMatches) "✓" else "✗",
        style = small(typography, 15.sp, FontWeight.Bold),
        color = if (row.signerMatches) colors.primary else colors.error,
      )
      Text(
        text = status,
        style = small(typography, 12.sp),
        color = colors.onSurfaceVariant,
      )
    }
    // Null parts are dropped, so a repository with no version or signer shows only what it has,
    // separated by two spaces.
    Text(
      text = listOfNotNull(
        row.newestVersionName,
        row.signer?.shortHash(),
      ).joinToString("  "),
      style = typography.mono.copy(fontSize = 12.sp),
      color = colors.onSurfaceVariant,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

/**
 * Gives the short per-repository status label used both in RepoLine and in the report rows.
 */
@Composable
private fun label(status: RepoStatus): String = when (status) {
  RepoStatus.NotNewer -> stringResource(R.string.myzel_diag_status_not_newer)
  RepoStatus.Signer -> stringResource(R.string.myzel_diag_status_signer)
  is RepoStatus.Incompatible -> stringResource(R.string.myzel_diag_status_incompatible)
  is RepoStatus.BetaOnly -> stringResource(R.string.myzel_diag_status_beta)
  is RepoStatus.Ignored -> stringResource(R.string.myzel_diag_status_ignored)
  is RepoStatus.Update -> stringResource(R.string.myzel_diag_status_update)
}

/**
 * Maps an Android install failure code to an extra explanation string, or null when the code is
 * null or unknown, in which case the error text stays without it.
 */
private fun errorExplanation(code: String?): Int? = when {
  code == null -> null
  code == "INSTALL_FAILED_UPDATE_INCOMPATIBLE" -> R.string.myzel_diag_error_update_incompatible
  code == "INSTALL_FAILED_VERSION_DOWNGRADE" -> R.string.myzel_diag_error_downgrade
  code == "INSTALL_FAILED_NO_MATCHING_ABIS" -> R.string.myzel_diag_error_abis
  code == "INSTALL_FAILED_DEPRECATED_SDK_VERSION" -> R.string.myzel_diag_error_deprecated_sdk
  code == "INSTALL_FAILED_OLDER_SDK" -> R.string.myzel_diag_error_older_sdk
  code == "INSTALL_FAILED_INSUFFICIENT_STORAGE" -> R.string.myzel_diag_error_storage
  code == "INSTALL_FAILED_USER_RESTRICTED" -> R.string.myzel_diag_error_restricted
  // Any code starting with the parse-failure prefix shares one explanation, so every
  // INSTALL_PARSE_FAILED_* variant is covered without listing each.
  code.startsWith("INSTALL_PARSE_FAILED") -> R.string.myzel_diag_error_parse
  code == "INSTALL_FAILED_ABORTED" -> R.string.myzel_diag_error_aborted
  // Provider and permission conflicts are both collisions with another installed package and share
  // one explanation.
  code == "INSTALL_FAILED_CONFLICTING_PROVIDER" ||
    code == "INSTALL_FAILED_DUPLICATE_PERMISSION" ->
    R.string.myzel_diag_error_conflict

  else -> null
}

/**
 * Produces the plain-text report: title, problem text, reasons as "- " lines, the solution after
 * an arrow, the detail rows, the repository rows and a closing app name and version line.
 */
private fun report(
  title: String,
  text: ProblemText,
  lines: List<Line>,
  rows: List<Pair<RepoRow, String>>,
) = buildString {
  appendLine(title)
  appendLine()
  appendLine(text.title)
  appendLine(text.text)
  text.reasons.forEach {
    appendLine("- $it")
  }
  appendLine("→ ${text.solution}")
  appendLine()
  // Lines without a label continue the previous label
  var label = ""
  // Label carry-over turns two signer rows into "Signer: <subject> <hash>" twice, and the hash is
  // written in full here rather than shortened as on screen.
  lines.forEach { row ->
    if (row.label.isNotEmpty()) label = row.label
    appendLine(
      label + ": " + listOfNotNull(
        row.value.takeIf { it.isNotEmpty() },
        row.hash,
      ).joinToString(" "),
    )
  }
  if (rows.isNotEmpty()) {
    appendLine()
    // Each repository becomes one line such as "Repo (*): 1.2 (12), <signer> ✓, <status>", where
    // "(*)" marks the preferred one and "-" stands in for a missing signer.
    rows.forEach { (row, status) ->
      appendLine(
        row.repo.name +
          (if (row.isPreferred) " (*)" else "") +
          ": " +
          row.newestVersionName +
          " (" +
          row.newestVersionCode +
          "), " +
          (row.signer ?: "-") +
          " " +
          (if (row.signerMatches) "✓" else "✗") +
          ", " +
          status,
      )
    }
  }
  // Starts with a newline so the app name and version sit on their own line after the last row.
  append("\nMyzel 0.24.0 (1045)")
}
