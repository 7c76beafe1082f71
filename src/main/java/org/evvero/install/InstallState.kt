package org.evvero.install

import android.content.Intent

/** What an install shows while it lasts: the app, the version it brings and the one it replaces. */
data class InstallStateWithInfo(
    val name: String,
    val versionName: String,
    val currentVersionName: String?,
    val lastUpdated: Long,
    val iconModel: Any?,
)

/** An install session that waits for the user to confirm it in the system's dialog. */
interface InstallConfirmationState {
    val sessionId: Int

    /** The system's confirmation screen. */
    val intent: Intent
    val info: InstallStateWithInfo
}

/** The outcome of asking the user before the download whether the app may be installed. */
sealed class PreApprovalResult {
    /** The device or the install method can't ask ahead; the install asks when it commits. */
    data object NotSupported : PreApprovalResult()

    /** Approved; the install goes on in this session. */
    data class Success(val sessionId: Int) : PreApprovalResult()

    data object UserAborted : PreApprovalResult()

    data class Error(val msg: String?) : PreApprovalResult()
}

/** Where the install of one app stands. */
sealed class InstallState {
    open val versionName: String? get() = null
    open val currentVersionName: String? get() = null

    /** Whether the install is under way, so a progress indicator shows. */
    open val showProgress: Boolean get() = false

    data class Starting(
        val packageName: String,
        override val versionName: String,
        val cacheKey: String,
        val versionCode: Long,
    ) : InstallState() {
        override val showProgress: Boolean get() = true
    }

    data class Downloading(
        val packageName: String,
        override val versionName: String,
        val cacheKey: String,
        val versionCode: Long,
        val downloadId: Long?,
        val bytesDownloaded: Long,
        val totalBytes: Long,
        val startMillis: Long,
    ) : InstallState() {
        /** The share downloaded, from 0 to 1; 0 while the size is unknown. */
        val progress: Float get() = if (totalBytes > 0) bytesDownloaded.toFloat() / totalBytes else 0f
        override val showProgress: Boolean get() = true
    }

    /** The APK is written into a session and committed; the system installs it. */
    data class Installing(val info: InstallStateWithInfo) : InstallState() {
        override val versionName: String get() = info.versionName
        override val currentVersionName: String? get() = info.currentVersionName
        override val showProgress: Boolean get() = true
    }

    data class UserConfirmationNeeded(
        override val info: InstallStateWithInfo,
        override val sessionId: Int,
        override val intent: Intent,
    ) : InstallState(), InstallConfirmationState {
        override val versionName: String get() = info.versionName
        override val currentVersionName: String? get() = info.currentVersionName
        override val showProgress: Boolean get() = true
    }

    data class Installed(
        val name: String,
        override val versionName: String,
        override val currentVersionName: String?,
        val lastUpdateTime: Long,
        val iconModel: Any?,
    ) : InstallState()

    data class Error(val msg: String?, val info: InstallStateWithInfo) : InstallState() {
        override val versionName: String get() = info.versionName
        override val currentVersionName: String? get() = info.currentVersionName
    }

    /** No install of the app runs or ended in this run. */
    data object Unknown : InstallState()

    /** A step of the install is done and the next one may start. */
    data object Success : InstallState()
}
