package de.dalbevik.myzel.ui.repositories

import org.evvero.ui.repositories.details.RepoDetailsActions

/**
 * Toggle callback bound to [RepoDetailsActions.setArchiveRepoEnabled].
 */
internal fun archiveRepoEnabledUpdater(actions: RepoDetailsActions): (Boolean) -> Unit =
    actions::setArchiveRepoEnabled
