/*
 * Routes app installs either to a session-based installer or to a privileged installer, chosen by
 * the "myzel_installMethod" preference. Preapproval is done only by the session installer, and
 * user confirmation always is. An install goes to the privileged installer only when no session id
 * is given and the method is not SESSION. It falls back to the session installer when the
 * privileged installer reports Unavailable. A collector started in init keeps a shared static flag
 * in step with the preference, so the companion's auto-update check needs no instance.
 */
package de.dalbevik.myzel.install

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import mu.KotlinLogging

import org.evvero.database.AppMetadata
import org.evvero.index.v2.PackageVersion
import org.evvero.install.InstallConfirmationState
import org.evvero.install.InstallState
import org.evvero.install.InstallStateWithInfo
import org.evvero.install.PreApprovalResult
import org.evvero.settings.SettingsManager

class SessionInstallManager(
    private val session: org.evvero.install.SessionInstallManager,
    private val privilegedInstaller: PrivilegedInstaller,
    val settingsManager: SettingsManager,
    scope: CoroutineScope,
) {

    private val log = KotlinLogging.logger { }

    companion object {
        @Volatile
        private var privilegedMethod: Boolean = false

        /**
         * True whenever the chosen method is not SESSION; otherwise the session installer's own
         * check decides, using the given minimum pending time.
         */
        fun isAutoUpdateSupported(installStatePendingMinTime: Int): Boolean {
            return privilegedMethod || org.evvero.install.SessionInstallManager.isAutoUpdateSupported(
                installStatePendingMinTime
            )
        }
    }

    val method: InstallMethod
        get() {
            // Reads the current preference value on every access, so a changed setting applies to
            // the next call.
            return InstallMethod.fromKey(settingsManager.prefsFlow.value.get("myzel_installMethod"))
        }

    init {
        // distinctUntilChanged drops preference updates that leave the method unchanged, so the
        // flag is rewritten only when the method actually switches.
        settingsManager.prefsFlow
            .map {
                InstallMethod.fromKey(it.get("myzel_installMethod"))
            }.distinctUntilChanged()
            .onEach {
                privilegedMethod = it != InstallMethod.SESSION
            }.launchIn(scope)
    }

    suspend fun requestPreapproval(
        metadata: AppMetadata,
        callback: (state: InstallState) -> Unit,
        isAutoUpdate: Boolean,
        packageVersion: PackageVersion?,
        showPrompt: Boolean,
    ): PreApprovalResult {
        if (method == InstallMethod.SESSION) {
            return session.requestPreapproval(
                metadata,
                callback,
                isAutoUpdate,
                packageVersion,
                showPrompt
            )
        } else {
            return PreApprovalResult.NotSupported
        }
    }

    suspend fun install(
        sessionId: Int?,
        packageName: String?,
        info: InstallStateWithInfo,
        apkFile: File?,
    ): InstallState {
        // A non-null session id always goes to the session installer, whatever the current method.
        val preapproved = sessionId != null
        if (preapproved || method == InstallMethod.SESSION) {
            return session.install(
                sessionId,
                packageName,
                info,
                apkFile
            )
        } else {
            // On Success, Installed is built by copying the name, versions, update time and icon
            // from info. On Failure, info is kept alongside the message.
            when (val res = privilegedInstaller.install(method, apkFile)) {
                PrivilegedResult.Success -> {
                    return InstallState.Installed(
                        name = info.name,
                        versionName = info.versionName,
                        currentVersionName = info.currentVersionName,
                        lastUpdateTime = info.lastUpdated,
                        iconModel = info.iconModel,
                    )
                }

                is PrivilegedResult.Failure -> {
                    return InstallState.Error(res.message, info)
                }

                PrivilegedResult.Unavailable -> {
                    // Retries through the session installer with the same arguments; sessionId is
                    // null on this path.
                    log.warn { "$method not available for $packageName, using the package installer" }
                    return session.install(
                        sessionId, packageName, info, apkFile
                    )
                }
            }
        }
    }

    /**
     * Confirmation is always delegated to the session installer, even when a privileged method is
     * selected.
     */
    suspend fun requestUserConfirmation(confirmationState: InstallConfirmationState?): InstallState? {
        return session.requestUserConfirmation(confirmationState)
    }

    suspend fun checkUserConfirmation(confirmationState: InstallConfirmationState): InstallState? {
        return session.checkUserConfirmation(confirmationState)
    }

}
