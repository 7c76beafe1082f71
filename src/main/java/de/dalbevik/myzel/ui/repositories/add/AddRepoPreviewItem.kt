/*
 * Draws one app of a repository preview as a lazy-list row. The app at the index becomes an
 * AppListItem, and AppListRow renders it. Its icon is loaded through the repository and optional
 * proxy, and only if the app has one for the locale list.
 */
package de.dalbevik.myzel.ui.repositories.add

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.os.LocaleListCompat
import de.dalbevik.myzel.ui.lists.AppListRow
import java.net.Proxy
import org.evvero.database.MinimalApp
import org.evvero.database.Repository
import org.evvero.download.getImageModel
import org.evvero.ui.lists.AppListItem

class AddRepoPreviewItem(
    private val items: List<MinimalApp>,
    private val repo: Repository,
    private val localeList: LocaleListCompat,
    private val proxyConfig: Proxy?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val mApp = items[index]
            val icon =
                mApp.getIcon(localeList)?.let { icon ->
                    getImageModel(icon, repo, proxyConfig)
                }
            // A null name shows as "Unknown app" and a null summary as empty text, while the other
            // fields are the same constants for every row.
            val item =
                AppListItem(
                    repo.repoId,
                    mApp.packageName,
                    mApp.name ?: "Unknown app",
                    mApp.summary ?: "",
                    1L,
                    false,
                    true,
                    icon,
                )
            // animateItem needs LazyItemScope, hence the with(scope) block.
            AppListRow(item, false, Modifier.animateItem().fillMaxWidth())
        }
    }
}
