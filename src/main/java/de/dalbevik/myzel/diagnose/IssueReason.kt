/*
 * Builds the one-line reason text shown for an app issue in Compose. Names are loaded off the main
 * thread into produceState, starting from IssueNames with both fields null. Until the load
 * finishes, or in preview mode, the generic strings show. When the names arrive, the state changes
 * and the text recomposes with the repo name and, for signer issues, the store.
 */
package de.dalbevik.myzel.diagnose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.evvero.R
import org.evvero.database.AppIssue
import org.evvero.database.KnownVulnerability
import org.evvero.database.NoCompatibleSigner
import org.evvero.database.NotAvailable
import org.evvero.database.UpdateInOtherRepo

/**
 * Maps an [AppIssue] to a user-facing reason. Any known installer store is appended.
 */
@Composable
public fun rememberIssueReason(packageName: String, issue: AppIssue): String {
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    // Only the signer and other-repo issues carry the id of the repo concerned.
    val repoId =
        when (issue) {
            is NoCompatibleSigner -> issue.repoIdWithCompatibleSigner
            is UpdateInOtherRepo -> issue.repoIdWithUpdate
            else -> null
        }
    // Fetched once and remembered; in inspection mode it stays null because previews have no Hilt
    // application, so the loader below returns early and the names stay null.
    val entryPoint = remember {
        if (inspectionMode) {
            null
        } else {
            EntryPointAccessors.fromApplication(context, DiagnosisEntryPoint::class.java)
        }
    }
    // Keyed on packageName and issue, so a change in either restarts the lookup.
    val names by produceState(IssueNames(repo = null, store = null), packageName, issue) {
        val ep = entryPoint ?: return@produceState
        value =
            withContext(Dispatchers.IO) {
                // An unknown repo id gives null; a repo without a localized name falls back to its
                // address.
                val repo = repoId?.let { ep.repoManager().getRepository(it) }?.let { repo ->
                    repo.getName(LocaleListCompat.getDefault()) ?: repo.address
                }
                // The installer is only named for NoCompatibleSigner.
                val installer = if (issue is NoCompatibleSigner) installerOf(context, packageName) else null
                // A store is named only when the installer is classed as STORE; its app label is
                // preferred, else the raw installer package name.
                val store =
                    installer
                        ?.takeIf { installerKind(it, context.packageName) == InstallerKind.STORE }
                        ?.let { appLabel(context, it) ?: it }
                IssueNames(repo = repo, store = store)
            }
    }
    // Each repo-specific string needs a resolved name and falls back to generic wording without
    // one.
    val reason =
        when (issue) {
            is NoCompatibleSigner ->
                names.repo
                    ?.let { stringResource(R.string.myzel_issue_signer_other, it) }
                    ?: stringResource(R.string.myzel_issue_signer_none)
            is UpdateInOtherRepo ->
                names.repo
                    ?.let { stringResource(R.string.myzel_issue_other_repo, it) }
                    ?: stringResource(R.string.myzel_details_status_other_repo)
            NotAvailable -> stringResource(R.string.myzel_issue_not_available)
            is KnownVulnerability -> stringResource(R.string.myzel_issue_vulnerable)
        }
    val installedVia = names.store?.let { stringResource(R.string.myzel_issue_installed_via, it) }
    // With reason A and store line B this gives "A · B"; without a store, just "A".
    return listOfNotNull(reason, installedVia).joinToString(" · ")
}
