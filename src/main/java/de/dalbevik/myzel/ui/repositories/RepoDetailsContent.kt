/*
 * Builds the repository details page as one scrolling column of cards from a RepoDetailsInfo: an
 * update progress bar, a header, the state, an apps button, the description, the signing
 * fingerprint, the mirror lists and the settings. Data flows one way, from info.model into the
 * composables. Every user change (mirror toggles, mirror deletion, the archive switch,
 * credentials) leaves through info.actions or the onOpenRepoApps callback. The only state the page
 * keeps itself is the pending delete confirmation in UserMirrorsCard and the typed text in
 * LoginForm. SwitchLine gives the mirror rows and the archive row one shared whole-row toggle.
 */
package de.dalbevik.myzel.ui.repositories

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.PauseCircle
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat

import de.dalbevik.design.components.CardStatus
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.components.SectionCard
import de.dalbevik.design.components.StatusTone
import de.dalbevik.myzel.ui.apps.IconCircle
import de.dalbevik.myzel.ui.compat.DeleteMirrorDialog
import de.dalbevik.myzel.ui.details.CopyButton
import de.dalbevik.myzel.ui.details.DetailRow
import de.dalbevik.myzel.ui.details.ValueText
import de.dalbevik.myzel.ui.details.CardSpacing
import de.dalbevik.myzel.ui.details.byline
import de.dalbevik.myzel.ui.details.mono
import de.dalbevik.myzel.ui.details.pageTitle
import de.dalbevik.myzel.ui.details.HeaderGap
import de.dalbevik.myzel.ui.details.HeaderIconSize

import org.evvero.R
import org.evvero.database.Repository
import org.evvero.download.Mirror
import org.evvero.download.getImageModel
import org.evvero.repo.RepoUpdateProgress
import org.evvero.ui.repositories.details.ArchiveState
import org.evvero.ui.repositories.details.OfficialMirrorItem
import org.evvero.ui.repositories.details.RepoDetailsInfo
import org.evvero.ui.repositories.details.UserMirrorItem
import org.evvero.ui.utils.asRelativeTimeString
import org.evvero.ui.utils.getAddressForUi

/**
 * Top-level page composable. The card order in the Column is the order on screen, and
 * onOpenRepoApps receives the displayed name together with the repository id.
 */
@Composable
internal fun RepoDetailsContent(
    info: RepoDetailsInfo,
    onOpenRepoApps: (String, Long) -> Unit,
    modifier: Modifier,
) {
    // RepoDetails shows this page only once the repository is loaded
    val repo = info.model.repo ?: return
    // Captured during composition because the share lambda runs later in a click handler, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // The same resolved name feeds both the header and the apps callback, so the "Unknown Repo"
    // fallback also reaches the apps screen when no name resolves for the default locales.
    val name = repo.getName(LocaleListCompat.getDefault()) ?: "Unknown Repo"

    Column(
        modifier = modifier
            .fillMaxWidth()
            // Verticaler Scroll über die ganze Seite; die Spitze oder das Ende einer
            // längeren Liste sind damit immer erreichbar, egal wo der Finger aufsetzt.
            .verticalScroll(rememberScrollState())
            .padding(bottom = 80.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Update-Fortschritt der Dateiaktualisierung (Repository lädt gerade)
        val updateState = info.model.updateState
        // The bar exists only while an update reports progress. Because animateFloatAsState is
        // called inside this branch, its animation state is dropped when the update ends and
        // starts fresh on the next one.
        if (updateState is RepoUpdateProgress) {
            // Animates between reported values, so a jump from 0.2 to 0.6 glides instead of
            // snapping. The lambda form below reads the value at draw time.
            val progress by animateFloatAsState(updateState.progress)
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        val icon = repo.getIcon(LocaleListCompat.getDefault())
        // The image model is built only when an icon exists, and it passes along the model's
        // proxy. Otherwise null reaches the header's IconCircle.
        val iconModel = icon?.let { getImageModel(icon, repo, info.model.proxy) }
        val address = repo.getAddressForUi()

        RepoHeader(iconModel, name, address)

        // numberApps may be null, in which case StateCard leaves out its app count row.
        StateCard(repo = repo, numberApps = info.model.numberApps)

        // Button, der die Apps dieses Repos öffnet
        if (repo.enabled) {
            // The apps shortcut is hidden for disabled repositories, while the state card still
            // shows them as paused.
            PillButton(
                text = stringResource(id = R.string.repo_num_apps_button),
                onClick = { onOpenRepoApps(name, repo.repoId) },
                modifier = CardSpacing.fillMaxWidth(),
            )
        }

        // Newlines become spaces and a blank result skips the card. For example "Foo\nBar" shows
        // as "Foo Bar", and a description of only "\n" becomes " " and produces no card.
        repo.getDescription(LocaleListCompat.getDefault())
            ?.replace("\n", " ")
            ?.takeIf { it.isNotBlank() }
            ?.let {
                SectionCard(
                    title = stringResource(id = R.string.myzel_details_description),
                    modifier = CardSpacing,
                ) {
                    Text(text = it, style = MaterialTheme.typography.bodyMedium)
                }
            }

        SectionCard(
            title = stringResource(id = R.string.myzel_details_security),
            modifier = CardSpacing,
         ) {
            DetailRow(label = stringResource(id = R.string.myzel_repo_fingerprint)) {
                // Groups the hex into uppercase byte pairs, for example "ab12cd" becomes "AB 12
                // CD". The copy button below copies this spaced form, not the raw fingerprint.
                val fingerprint = repo.fingerprint.uppercase().chunked(2).joinToString(" ")
                // Weight without fill lets a long fingerprint wrap while still leaving room for
                // the spacer and copy button on the same row.
                SelectionContainer(modifier = Modifier.weight(1f, fill = false)) {
                    Text(
                         text = fingerprint,
                        style = MaterialTheme.typography.mono.copy(fontSize = 12.sp),
                    )
                 }
                 Spacer(Modifier.width(4.dp))
                 CopyButton(text = fingerprint)
             }
         }

        // Whether each mirror card appears is decided by the model's flags. Both cards send
        // toggles to the same setMirrorEnabled action.
        if (info.model.showOfficialMirrors) {
            MirrorsCard(
                officialMirrors = info.model.officialMirrors,
                onSetEnabled = { mirror, checked ->
                    info.actions.setMirrorEnabled(mirror, checked)
                },
            )
        }

        if (info.model.showUserMirrors) {
            // Sharing needs the repository fingerprint next to the mirror item, so the page
            // supplies both here rather than the card.
            UserMirrorsCard(
                list = info.model.userMirrors,
                onSetEnabled = { mirror, checked ->
                    info.actions.setMirrorEnabled(mirror, checked)
                },
                onShare = { item -> item.share(context, repo.fingerprint) },
                onDelete = { mirror -> info.actions.deleteUserMirror(mirror) },
            )
        }

        SettingsCard(repo = repo, info = info)
    }
}

/**
 * Picks one status badge in priority order: an error wins over disabled, which wins over enabled.
 * A disabled repository with a stored error therefore shows the error badge.
 */
@Composable
private fun StateCard(repo: Repository, numberApps: Int?) {
    val lastError = repo.lastError
    val status = when {
        lastError != null -> CardStatus(
            stringResource(id = R.string.myzel_repo_status_error),
            Icons.Rounded.WarningAmber,
            StatusTone.ERROR,
        )

        !repo.enabled -> CardStatus(
            stringResource(id = R.string.myzel_repo_status_disabled),
            Icons.Rounded.PauseCircle,
            StatusTone.NEUTRAL,
        )

        else -> CardStatus(
            stringResource(id = R.string.myzel_repo_status_enabled),
            Icons.Rounded.CheckCircle,
            StatusTone.POSITIVE,
        )
    }
    // Resolved once here because both the published row and the downloaded row fall back to it.
    val stringRepositoriesLastUpdateNever = stringResource(id = R.string.repositories_last_update_never)
    SectionCard(
        title = stringResource(id = R.string.myzel_repo_state),
        status = status,
        modifier = CardSpacing,
    ) {
        // The app row is left out only when the count is unknown. A count of zero still renders
        // through the plural resource.
        if (numberApps != null) {
            DetailRow(label = stringResource(id = R.string.myzel_repo_apps)) {
                ValueText(
                    pluralStringResource(id = R.plurals.repo_num_apps_text, count = numberApps, numberApps),
                )
            }
        }
        DetailRow(label = stringResource(id = R.string.myzel_repo_published)) {
            ValueText(
                if (repo.timestamp >= 0) {
                    asRelativeTimeString(repo.timestamp)
                } else {
                    stringRepositoriesLastUpdateNever
                },
            )
        }
        DetailRow(label = stringResource(id = R.string.myzel_repo_downloaded)) {
            // A null lastUpdated means the repository was never downloaded and shows the same
            // "never" text.
            ValueText(repo.lastUpdated?.let {
                asRelativeTimeString(it)
            } ?: stringRepositoriesLastUpdateNever)
        }
        // Fehlertext direkt und auswählbar anzeigen
        if (lastError != null) {
            // The intro string, a blank line and then the raw error text, in error colour and
            // selectable so it can be copied.
            SelectionContainer {
                Text(
                    text = stringResource(id = R.string.repo_has_update_error_intro) +
                        "\n\n" + lastError,
                    modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * One SwitchLine per official mirror, prefixed with its emoji. A toggle reports the item's Mirror
 * and the new checked value.
 */
@Composable
private fun MirrorsCard(
    officialMirrors: List<OfficialMirrorItem>,
    onSetEnabled: (Mirror, Boolean) -> Unit,
) {
    SectionCard(
        title = stringResource(id = R.string.repo_official_mirrors),
        modifier = CardSpacing,
    ) {
        officialMirrors.forEach { item ->
            SwitchLine(
                text = item.url,
                prefix = item.emoji,
                checked = item.isEnabled,
                onCheckedChange = { onSetEnabled(item.mirror, it) },
            )
        }
    }
}

@Composable
private fun UserMirrorsCard(
    list: List<UserMirrorItem>,
    onSetEnabled: (Mirror, Boolean) -> Unit,
    onShare: (UserMirrorItem) -> Unit,
    onDelete: (Mirror) -> Unit,
) {
    // Delete Mirror Confirmation Dialog
    var showDeleteDialog: Mirror? by remember { mutableStateOf(null) }

    SectionCard(
        title = stringResource(id = R.string.repo_user_mirrors),
        modifier = CardSpacing,
    ) {
        // The spacer goes only between items, never above the first one.
        list.forEachIndexed { index, item ->
            if (index > 0) Spacer(Modifier.height(8.dp))
            SwitchLine(
                text = item.url,
                checked = item.isEnabled,
                onCheckedChange = { onSetEnabled(item.mirror, it) },
            )
            // Share and delete buttons sit under each mirror's switch row.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                TextButton(onClick = { onShare(item) }) {
                    Text(text = stringResource(id = R.string.repo_sharemirror))
                }
                // Only remembers which mirror to delete. Nothing is deleted until the confirmation
                // dialog's confirm callback runs.
                TextButton(
                    onClick = { showDeleteDialog = item.mirror },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) {
                    Text(text = stringResource(id = R.string.repo_deletemirror))
                }
            }
        }
    }
    // The dialog is shown while a mirror is pending. Dismissing clears it, and confirming forwards
    // that mirror to onDelete.
    showDeleteDialog?.let { mirror ->
        DeleteMirrorDialog(
            onDismiss = { showDeleteDialog = null },
            onConfirm = { onDelete(mirror) },
        )
    }
}

/**
 * Holds the archive control and, for repositories that already have credentials, the login form.
 */
@Composable
private fun SettingsCard(repo: Repository, info: RepoDetailsInfo) {
    SectionCard(
        title = stringResource(id = R.string.menu_settings),
        modifier = CardSpacing,
    ) {
        // Archiv ein-/ausschalten; der State entscheidet, ob der Schalter, ein
        // Fortschritt oder nur eine Erklärung angezeigt wird.
        when (val state = info.model.archiveState) {
            // When the archive state is unknown, there is no switch. Instead an explanation
            // appears with a button that asks to enable the archive directly.
            ArchiveState.UNKNOWN -> {
                Text(
                    text = stringResource(id = R.string.repo_archive_unknown),
                    style = MaterialTheme.typography.bodyMedium,
                )
                TextButton(onClick = { info.actions.setArchiveRepoEnabled(true) }) {
                    Text(text = stringResource(id = R.string.repo_archive_explanation_download_button))
                }
            }

            // While loading, an indeterminate bar replaces the switch, so the archive cannot be
            // toggled mid-load.
            ArchiveState.LOADING -> {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                )
            }

            else -> {
                // Covers every remaining state. The switch is checked only for ENABLED, and a
                // toggle passes the new value straight to setArchiveRepoEnabled.
                SwitchLine(
                    text = stringResource(id = R.string.repo_archive_toggle_description),
                    checked = state == ArchiveState.ENABLED,
                    onCheckedChange = info.actions::setArchiveRepoEnabled,
                )
            }
        }

        // The form appears only when a non-blank username is already stored, so it edits existing
        // credentials rather than adding new ones.
        if (!repo.username.isNullOrBlank()) {
            LoginForm(repo.username!!) { username, password ->
                info.actions.updateUsernameAndPassword(username, password)
            }
        }
    }
}

/**
 * Keeping usernameText keyed on the stored username resets the field whenever the repository's
 * username changes. The password always starts empty and is never prefilled.
 */
@Composable
private fun LoginForm(username: String, updatePassword: (String, String) -> Unit) {
    var usernameText by remember(username) { mutableStateOf(username) }
    var passwordText by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // Speichern-Button nach dem Absenden sperren, bis erneut getippt wird
    var submitted by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.repo_basic_auth_title),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        // Any edit to either field clears submitted, which re-enables the save button.
        OutlinedTextField(
            value = usernameText,
            onValueChange = {
                usernameText = it
                submitted = false
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.username)) },
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
            ),
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = passwordText,
            onValueChange = {
                passwordText = it
                submitted = false
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.password)) },
            trailingIcon = {
                IconButton(
                    onClick = { passwordVisible = !passwordVisible },
                ) {
                    // The icon shows the action a tap will perform: an open eye while the password
                    // is hidden, a crossed eye while it is visible.
                    Icon(
                        if (passwordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = null,
                    )
                }
            },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        // On click the username is sent trimmed and the password as typed. The password field is
        // then cleared and the button locked.
        PillButton(
            text = stringResource(id = R.string.repo_basicauth_edit),
            onClick = {
                updatePassword(usernameText.trim(), passwordText)
                passwordText = ""
                submitted = true
            },
            enabled = !submitted && usernameText.isNotBlank() && passwordText.isNotEmpty(),
        )
    }
}

/**
 * Seiten-Header mit Icon, Titel und Untertitel; scrollt mit dem Content.
 */
@Composable
internal fun RepoHeader(iconModel: Any?, title: String, subtitle: String) {
    // Padding matches the cards' side margins, so the header lines up with them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconCircle(iconModel, HeaderIconSize)
        Spacer(Modifier.width(HeaderGap))
        // The text column takes whatever width the icon and gap leave. Without the weight, long
        // titles would push past the row instead of ellipsizing.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title may wrap to two lines before it is cut. The address subtitle below stays
            // on one line.
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.pageTitle,
            )
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.4.dp),
                maxLines = 1,
                style = MaterialTheme.typography.byline,
            )
        }
    }
}

/** Label + Switch, die ganze Zeile ist antastbar. */
@Composable
private fun SwitchLine(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    prefix: String? = null,
) {
    // The row itself is the toggle target with the Switch role, so a tap anywhere flips it, and
    // accessibility services see a single switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            )
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The optional prefix, such as an official mirror's emoji, goes before the label.
        if (prefix != null) {
            Text(text = prefix, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.width(10.dp))
        }
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(12.dp))
        // A null callback makes the Switch display-only, so taps on it fall through to the row's
        // toggleable and the change is not reported twice.
        Switch(checked = checked, onCheckedChange = null)
    }
}
