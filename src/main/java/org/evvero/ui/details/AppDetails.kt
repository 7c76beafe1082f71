/*
 * Composables for the app details page: a placeholder while the app loads or when it is missing,
 * the header, a chooser for the repository the app is shown from, one row per version with an
 * install button, and a card that words the app's update issue. They keep only short-lived UI
 * state (an open menu, a pending confirmation) in remember and pass each choice back through
 * callbacks. RepoChooser and AppDetailsWarnings both name a repository by its localized name and
 * fall back to its address.
 */
package org.evvero.ui.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.compat.MeteredConnectionDialog
import de.dalbevik.myzel.ui.details.Header
import de.dalbevik.myzel.ui.details.megabytes
import java.net.Proxy
import kotlinx.coroutines.launch
import org.evvero.R
import org.evvero.database.AppVersion
import org.evvero.database.KnownVulnerability
import org.evvero.database.NoCompatibleSigner
import org.evvero.database.NotAvailable
import org.evvero.database.Repository
import org.evvero.database.UpdateInOtherRepo
import org.evvero.ui.repositories.RepoIcon

/** The details screen while the app loads (null) or when no repository has it. */
@Composable
fun AppDetails(
    item: AppDetailsItem?,
    onAction: (NavKey) -> Unit,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Shows a spinner when item is null. Any other item, loaded or not, takes the else branch and
    // shows the not-available title.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (item == null) CircularProgressIndicator()
        else Text(stringResource(R.string.app_issue_not_available_title), modifier = Modifier.padding(16.dp))
    }
}

/** The page's header: icon, name and author, with the page's padding. */
@Composable
fun AppDetailsHeader(
    item: LoadedAppDetailsItem,
    onMenuButtonClicked: (Any?) -> Unit,
    largePadding: PaddingValues,
    currentTimeMillis: Long,
) {
    // The Box applies the page padding around Header.
    Box(Modifier.padding(largePadding)) { Header(item, null) }
}

/** A dropdown of the repositories that have the app; the current one is checked. */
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
    // Remembered across recompositions. onExpanded is called with each change, so the caller sees
    // the same open or closed state.
    var expanded by remember { mutableStateOf(false) }
    val locales = LocaleListCompat.getDefault()
    // Falls back to the first repository when currentRepo is not in the list. For example,
    // currentRepo 7 with repos [3, 5] shows repo 3. An empty list returns before anything is
    // drawn, not even the Box.
    val current = repos.find { it.repoId == currentRepo } ?: repos.firstOrNull() ?: return
    Box(modifier) {
        // The whole row is the tap target. clip comes before clickable so the ripple keeps the
        // rounded corners, and padding comes after it so the padding is part of the tapped area.
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                .clickable { expanded = true; onExpanded(true) }.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            RepoIcon(current, proxy, Modifier.size(24.dp))
            Text(current.getName(locales) ?: current.address)
        }
        // Dismissing only closes the menu and chooses no repository.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false; onExpanded(false) }) {
            // Items follow the list's order. The radio compares against currentRepo, not the
            // fallback shown in the row, so when currentRepo is missing from the list no radio is
            // checked.
            repos.forEach { repo ->
                DropdownMenuItem(
                    text = { Text(repo.getName(locales) ?: repo.address) },
                    leadingIcon = { RadioButton(selected = repo.repoId == currentRepo, onClick = null) },
                    onClick = {
                        expanded = false
                        onExpanded(false)
                        onRadioButtonClicked(repo.repoId)
                    },
                )
            }
        }
    }
}

/**
 * One version of the versions list: name, code and size, and a button that installs it. On a
 * metered network the metered-connection dialog asks first, and the list collapses when an
 * install starts.
 */
@Composable
fun Version(
    item: VersionItem,
    showWarningDialog: Boolean,
    onInstall: (AppVersion) -> Unit,
    onNotWarnWhenMetered: () -> Unit,
    onCollapse: suspend () -> Unit,
) {
    // This scope runs the suspend collapse and is cancelled when the row leaves the composition.
    val scope = rememberCoroutineScope()
    // True while the metered-connection dialog is up. Only the install button sets it, and only
    // when showWarningDialog is true.
    var confirm by remember { mutableStateOf(false) }
    val version = item.version
    // Shared by the direct tap and the dialog's confirm. It starts the install at once, then
    // launches the collapse. The trailing Unit keeps the lambda's type as () -> Unit instead of
    // the Job that launch returns.
    val install = {
        onInstall(version)
        scope.launch { onCollapse() }
        Unit
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text the leftover width, so the button keeps its own size at the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text("${version.versionName} (${version.versionCode})", style = MaterialTheme.typography.bodyMedium)
            version.size?.let { Text(it.megabytes(), style = MaterialTheme.typography.bodySmall) }
        }
        // Only a compatible version that is not the installed one gets a button.
        if (!item.isInstalled && version.isCompatible) {
            OutlinedButton(onClick = { if (showWarningDialog) confirm = true else install() }) {
                // A null size makes the format argument an empty string.
                Text(stringResource(R.string.myzel_details_install, version.size?.megabytes().orEmpty()))
            }
        }
    }
    // Only onDismiss resets confirm. On confirm, onNotWarnWhenMetered runs before the install when
    // doNotAskAgain is true.
    if (confirm) {
        MeteredConnectionDialog(
            size = version.size,
            onConfirm = { doNotAskAgain ->
                if (doNotAskAgain) onNotWarnWhenMetered()
                install()
            },
            onDismiss = { confirm = false },
        )
    }
}

/** What is wrong with the app's updates, in a card on top of the page. */
@Composable
fun AppDetailsWarnings(item: LoadedAppDetailsItem, modifier: Modifier = Modifier) {
    val locales = LocaleListCompat.getDefault()
    // Looks up only the repositories that have the app. An unknown or null id gives an empty name
    // inside the message.
    fun repoName(repoId: Long?): String =
        item.repositories.find { it.repoId == repoId }?.let { it.getName(locales) ?: it.address }.orEmpty()
    // A null issue returns before composing, so no empty card is drawn.
    val text = when (val issue = item.issue) {
        null -> return
        is UpdateInOtherRepo -> stringResource(R.string.myzel_issue_other_repo, repoName(issue.repoIdWithUpdate))
        is NoCompatibleSigner -> issue.repoIdWithCompatibleSigner?.let {
            stringResource(R.string.myzel_issue_signer_other, repoName(it))
        } ?: stringResource(R.string.myzel_issue_signer_none)
        KnownVulnerability -> stringResource(R.string.myzel_issue_vulnerable)
        NotAvailable -> stringResource(R.string.myzel_issue_not_available)
    }
    // Error container colours mark the card as a warning across the full width.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ),
    ) {
        Text(text, modifier = Modifier.padding(16.dp))
    }
}
