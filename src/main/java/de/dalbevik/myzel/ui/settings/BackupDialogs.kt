/*
 * Builds the backup export and import dialogs on top of a BackupManager that is resolved from the
 * Hilt application entry point. Export shows section checkboxes, asks the system for a target
 * document named with today's date, and writes the chosen sections to it on the main dispatcher.
 * Import opens a document picker once, reads the picked file into a BackupFile, and then shows
 * RestoreDialog so the user can narrow the sections before restoring. Both dialogs use
 * SectionChoice for the checkbox rows and Working for progress. Each dialog keeps an isWorking
 * flag that disables input and blocks dismissal while its operation runs.
 */
package de.dalbevik.myzel.ui.settings

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SettingsBackupRestore
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.design.myzel.ContentDialog
import de.dalbevik.myzel.backup.BackupEntryPoint
import de.dalbevik.myzel.backup.BackupException
import de.dalbevik.myzel.backup.BackupFile
import de.dalbevik.myzel.backup.BackupManager
import de.dalbevik.myzel.backup.BackupSection
import de.dalbevik.myzel.backup.favoriteCount
import de.dalbevik.myzel.backup.repositoryCount
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import org.evvero.R
import org.evvero.ui.utils.launchSafe

private val log = KotlinLogging.logger {}

/**
 * These are the types the open-document picker accepts, so files labelled as generic binary or
 * text can be chosen as well as JSON.
 */
private val OPEN_MIME_TYPES = arrayOf(
    "application/json",
    "application/octet-stream",
    "text/plain",
)

/** Dialog that lets the user choose which sections to restore and then does it. */
@Composable
private fun RestoreDialog(
    backup: BackupFile,
    manager: BackupManager,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The selection starts with every section the backup contains. Because it is a snapshot state
    // list, toggles made in SectionChoice recompose the dialog and update confirmEnabled.
    val sections = remember { mutableStateListOf(*backup.sections.toTypedArray()) }
    // Set before restore starts and cleared only when restore reports failure. While it is true,
    // dismiss requests are ignored and the checkboxes and confirm button are disabled.
    val isWorking = remember { mutableStateOf(false) }
    ContentDialog(
        title = stringResource(R.string.myzel_backup_import),
        confirmLabel = stringResource(R.string.myzel_backup_restore),
        onConfirm = {
            isWorking.value = true
            scope.launch {
                // A true result closes the dialog. A false result re-enables it so the user can
                // retry. onDismiss is also passed into restore itself.
                if (manager.restore(backup, sections.toSet(), onDismiss)) onDismiss()
                else isWorking.value = false
            }
        },
        onDismiss = { if (!isWorking.value) onDismiss() },
        confirmEnabled = sections.isNotEmpty() && !isWorking.value,
        icon = Icons.Outlined.SettingsBackupRestore,
    ) {
        // A creation time of zero or less counts as unknown, and the created line is skipped.
        if (backup.created > 0) {
            // Formats with a medium date and short time in the device's default locale.
            val date = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT,
            ).format(Date(backup.created))
            Text(
                stringResource(R.string.myzel_backup_created, date, backup.appVersion),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
        }
        // Repositories and favorites show counts taken from the file. For example, a
        // repositoryCount of 3 selects the plural form for 3 and fills in 3. Other sections return
        // null and fall back to their static summary.
        SectionChoice(backup.sections, sections, enabled = !isWorking.value) { section ->
            when (section) {
                BackupSection.REPOSITORIES -> pluralStringResource(
                    R.plurals.myzel_backup_repo_count,
                    backup.repositoryCount,
                    backup.repositoryCount,
                )
                BackupSection.FAVORITES -> pluralStringResource(
                    R.plurals.myzel_backup_favorite_count,
                    backup.favoriteCount,
                    backup.favoriteCount,
                )
                else -> null
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.myzel_backup_restore_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (isWorking.value) Working(R.string.myzel_backup_restoring)
    }
}

@Composable
private fun rememberBackupManager(): BackupManager {
    val context = LocalContext.current
    // Keyed on context so a different context triggers a fresh lookup.
    return remember(context) {
        EntryPointAccessors.fromApplication(context, BackupEntryPoint::class.java).backupManager()
    }
}

/** The backup export flow: choose sections, then pick a target file and write the backup to it. */
@Composable
fun ExportBackupFlow(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = rememberBackupManager()
    // Export starts with every section selected.
    val sections = remember { mutableStateListOf(*BackupSection.entries.toTypedArray()) }
    val isWorking = remember { mutableStateOf(false) }
    val createFile = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isWorking.value = true
        // the toasts need the main thread, whichever thread the composition's scope resumes on
        scope.launch(Dispatchers.Main) {
            try {
                manager.export(sections.toSet(), uri)
                Toast.makeText(context, R.string.myzel_backup_exported, Toast.LENGTH_SHORT).show()
                onDismiss()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.error(e) { "Error exporting backup" }
                // Cleared so the user can confirm again and pick another target.
                isWorking.value = false
                Toast.makeText(context, R.string.myzel_backup_error_write, Toast.LENGTH_LONG).show()
            }
        }
    }
    // On confirm, the file name resource gets the current date formatted with Locale.ROOT. This
    // gives ASCII digits in year-month-day order whatever the device locale is.
    ContentDialog(
        title = stringResource(R.string.myzel_backup_export),
        confirmLabel = stringResource(R.string.myzel_backup_next),
        onConfirm = {
            val fileName = context.getString(
                R.string.myzel_backup_file_name,
                SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date()),
            )
            if (!createFile.launchSafe(fileName)) {
                // launchSafe returned false, meaning no app could handle the request. The dialog
                // stays open.
                Toast.makeText(context, R.string.no_handler_app_generic, Toast.LENGTH_SHORT).show()
            }
        },
        onDismiss = { if (!isWorking.value) onDismiss() },
        confirmEnabled = sections.isNotEmpty() && !isWorking.value,
        icon = Icons.Outlined.SettingsBackupRestore,
    ) {
        SectionChoice(BackupSection.entries, sections, enabled = !isWorking.value)
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.myzel_backup_export_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (isWorking.value) Working(R.string.myzel_backup_exporting)
    }
}

/** The backup import flow: pick a file, inspect it, and confirm which sections to restore. */
@Composable
fun ImportBackupFlow(onDismiss: () -> Unit) {
    // This flag is saveable so that LaunchedEffect(Unit), which reruns whenever this composable
    // re-enters composition (for example after recreation), does not open the picker a second
    // time.
    val hasAsked = rememberSaveable { mutableStateOf(false) }
    val pickedUri = rememberSaveable { mutableStateOf<Uri?>(null) }
    // Unlike pickedUri, this is only remembered. After recreation, the file is read again from the
    // saved uri.
    val backup = remember { mutableStateOf<BackupFile?>(null) }
    val context = LocalContext.current
    val manager = rememberBackupManager()
    // Cancelling the picker ends the whole flow.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) onDismiss() else pickedUri.value = uri
    }
    LaunchedEffect(Unit) {
        if (!hasAsked.value) {
            hasAsked.value = true
            if (!filePicker.launchSafe(OPEN_MIME_TYPES)) {
                Toast.makeText(context, R.string.no_handler_app_generic, Toast.LENGTH_SHORT).show()
                onDismiss()
            }
        }
    }
    // Nothing below renders until a file has been picked.
    val uri = pickedUri.value ?: return
    // Keyed on the uri, so the file is read once per picked uri. Only BackupException is handled
    // here; other exceptions propagate.
    LaunchedEffect(uri) {
        try {
            backup.value = manager.read(uri)
        } catch (e: BackupException) {
            log.warn(e) { "Error reading backup" }
            // The toast is shown on the main thread.
            withContext(Dispatchers.Main) { Toast.makeText(context, e.messageRes, Toast.LENGTH_LONG).show() }
            onDismiss()
        }
    }
    // The restore dialog appears only after a successful read.
    backup.value?.let { RestoreDialog(it, manager, onDismiss) }
}

/**
 * Renders one row per entry of sections, in list order, and checks a row when its section is in
 * selected. Toggling a row adds or removes that section directly in the caller's list. The
 * Checkbox has a null change handler, so the whole row handles the click. When summary returns
 * null, the row shows the section's own summary string.
 */
@Composable
private fun SectionChoice(
    sections: List<BackupSection>,
    selected: MutableList<BackupSection>,
    enabled: Boolean,
    summary: @Composable (BackupSection) -> String? = { null },
) {
    sections.forEach { section ->
        val checked = section in selected
        Row(
            Modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.medium)
                .toggleable(
                    value = checked,
                    enabled = enabled,
                    role = Role.Checkbox,
                    onValueChange = { on ->
                        if (on) selected.add(section) else selected.remove(section)
                    },
                )
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked,
                null,
                Modifier.padding(12.dp),
                enabled = enabled,
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(stringResource(section.label), style = MaterialTheme.typography.bodyLarge)
                Text(
                    summary(section) ?: stringResource(section.summary),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Adds a label and an indeterminate progress bar, spaced for use at the end of a dialog's content
 * column.
 */
@Composable
private fun Working(@StringRes text: Int) {
    Spacer(Modifier.height(16.dp))
    Text(stringResource(text), style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(8.dp))
    LinearProgressIndicator(Modifier.fillMaxWidth().clip(CircleShape))
}
