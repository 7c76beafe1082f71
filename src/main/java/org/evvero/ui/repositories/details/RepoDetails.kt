package org.evvero.ui.repositories.details

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.repositories.RepoDetailsContent
import org.evvero.R
import org.evvero.ui.utils.BigLoadingIndicator

/** One repository's page; [onBack] is null where the page has no back arrow (beside the list). */
@Composable
fun RepoDetails(
    info: RepoDetailsInfo,
    onAppListClick: (String, Long) -> Unit,
    onBack: (() -> Unit)?,
) {
    val repo = info.model.repo
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(repo?.getName(LocaleListCompat.getDefault()) ?: stringResource(R.string.app_details_repositories)) },
                navigationIcon = { if (onBack != null) BackButton(onClick = onBack) },
            )
        },
    ) { values ->
        // the repository is null until it is loaded, and after it was deleted
        if (repo == null) BigLoadingIndicator(Modifier.padding(values))
        else RepoDetailsContent(info, onAppListClick, Modifier.padding(values))
    }
}
