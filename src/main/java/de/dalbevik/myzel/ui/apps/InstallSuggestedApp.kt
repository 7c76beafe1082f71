/*
 * Installs a given app version by finding its repository and handing everything to the install
 * manager.
 */
package de.dalbevik.myzel.ui.apps

import org.evvero.database.App
import org.evvero.database.AppVersion

/**
 * Die vorgeschlagene Version einer App aus ihrem Repository installieren.
 */
suspend fun installSuggestedApp(
    entryPoint: AppPanelEntryPoint,
    packageName: String,
    app: App?,
    version: AppVersion,
    iconModel: Any?,
) {
    val appInstallManager = entryPoint.appInstallManager()
    // When no app is given, the metadata is null and the install still goes ahead with the version
    // alone.
    val metadata = app?.metadata
    // The repository comes from the version's repoId, not from the app.
    val repository = entryPoint.repoManager().getRepository(version.repoId)
    appInstallManager.install(
        packageName,
        metadata,
        version,
        null,
        repository,
        iconModel,
        true,
    )
}
