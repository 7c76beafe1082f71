/*
 * Drives PackageInstaller sessions and turns their status broadcasts into install states. The
 * receiver put into a session's status channel each intent that carries a session id, so an intent
 * that arrives before anyone waits stays buffered. requestPreapproval and install both read that
 * channel, each for its own sessions. preapprovals marks the sessions that requestPreapproval
 * waits on, and the confirmation methods leave those to it. A channel is dropped once its session
 * reaches a final status or is abandoned.
 */
package org.evvero.install

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.content.pm.PackageInstaller.SessionParams
import android.icu.util.ULocale
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.os.LocaleListCompat
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import mu.KotlinLogging
import org.evvero.database.AppMetadata
import org.evvero.database.best
import org.evvero.index.v2.PackageVersion

/**
 * Installs APKs through the platform's [PackageInstaller]: one session per install, its result
 * comes back as a broadcast to the receiver of [receiverFactory].
 */
class SessionInstallManager(
    private val context: Context,
    @Suppress("unused") private val scope: CoroutineScope,
    receiverFactory: InstallBroadcastReceiverFactory,
) {
    /**
     * Logger for failed installs and sessions that could not be abandoned.
     */
    private val log = KotlinLogging.logger { }
    private val installer: PackageInstaller = context.packageManager.packageInstaller

    /** The status intents of each session that is waited on. */
    private val results = ConcurrentHashMap<Int, Channel<Intent>>()

    /** The sessions whose pre-approval is waited on; [requestPreapproval] takes their outcome. */
    private val preapprovals: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    init {
        // An intent without a session id lands in the channel of id -1, which nothing here reads.
        val receiver = receiverFactory.create { intent ->
            val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
            // The unlimited channel accepts every intent without suspending, so the receiver never
            // blocks.
            channel(sessionId).trySend(intent)
        }
        // Not exported: the status PendingIntent names this app's package, so only this app's own
        // broadcasts need to reach it.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(ACTION_INSTALL), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    companion object {
        private const val ACTION_INSTALL = "org.evvero.install.ACTION_INSTALL"

        /** Whether updates can install without asking: the platform allows it from Android 12 on. */
        fun isAutoUpdateSupported(installStatePendingMinTime: Int): Boolean =
            Build.VERSION.SDK_INT >= maxOf(Build.VERSION_CODES.S, installStatePendingMinTime)
    }

    /**
     * Created on first use by the sender or by a waiter, whichever comes first.
     */
    private fun channel(sessionId: Int) = results.getOrPut(sessionId) { Channel(Channel.UNLIMITED) }

    /**
     * Using the session id as the request code gives each session its own PendingIntent; it is
     * mutable so the installer can add its status extras.
     */
    private fun statusReceiver(sessionId: Int) = PendingIntent.getBroadcast(
        context, sessionId, Intent(ACTION_INSTALL).setPackage(context.packageName),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
    ).intentSender

    /**
     * A size of -1 means unknown, and no size is set.
     */
    private fun newSession(packageName: String?, size: Long = -1, isAutoUpdate: Boolean = true): Int {
        val params = SessionParams(SessionParams.MODE_FULL_INSTALL).apply {
            packageName?.let { setAppPackageName(it) }
            if (size >= 0) setSize(size)
            // On Android 12 and up, an auto-update asks the system to install without a user
            // prompt where it allows that.
            if (isAutoUpdate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRequireUserAction(SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }
        return installer.createSession(params)
    }

    /**
     * Asks the user, before the download, to approve installing the app (Android 14 and up).
     * [callback] gets the confirmation state when the system needs the user to answer.
     */
    suspend fun requestPreapproval(
        metadata: AppMetadata,
        callback: (state: InstallState) -> Unit,
        isAutoUpdate: Boolean,
        packageVersion: PackageVersion?,
        showPrompt: Boolean,
    ): PreApprovalResult = withContext(Dispatchers.IO) {
        // Pre-approval needs Android 14, and an auto-update never asks; either way the install
        // goes on and asks when it commits.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || isAutoUpdate) {
            return@withContext PreApprovalResult.NotSupported
        }
        // Not an auto-update, so the session may prompt the user.
        val sessionId = newSession(metadata.packageName, isAutoUpdate = false)
        val label = metadata.name.best(LocaleListCompat.getDefault()) ?: metadata.packageName
        val details = PackageInstaller.PreapprovalDetails.Builder()
            .setPackageName(metadata.packageName)
            .setLabel(label)
            .setLocale(ULocale.getDefault())
            .build()
        // The answer comes as a broadcast to statusReceiver, read by awaitPreapproval.
        installer.openSession(sessionId).use { it.requestUserPreapproval(details, statusReceiver(sessionId)) }
        // Pre-approval has no current version, and no version name when no package version is
        // given.
        val info = InstallStateWithInfo(label, packageVersion?.versionName ?: "", null, metadata.lastUpdated, null)
        // Added before waiting, so that the confirmation methods leave this session's outcome to
        // the loop below.
        preapprovals += sessionId
        try {
            awaitPreapproval(sessionId, info, callback, showPrompt)
        } finally {
            // Runs even when the wait is cancelled, so the set does not keep the session.
            preapprovals -= sessionId
        }
    }

    private suspend fun awaitPreapproval(
        sessionId: Int,
        info: InstallStateWithInfo,
        callback: (state: InstallState) -> Unit,
        showPrompt: Boolean,
    ): PreApprovalResult {
        // Each pending status hands the prompt to the callback and waits on the same channel for
        // the user's answer.
        while (true) {
            val result = channel(sessionId).receive()
            when (result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                PackageInstaller.STATUS_SUCCESS -> return PreApprovalResult.Success(sessionId)
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    val intent = IntentCompat.getParcelableExtra(result, Intent.EXTRA_INTENT, Intent::class.java)
                    // Without a prompt to show, the session is abandoned, and the install later
                    // commits in a new session that can ask the user itself.
                    if (!showPrompt || intent == null) {
                        abandon(sessionId)
                        return PreApprovalResult.NotSupported
                    }
                    callback(InstallState.UserConfirmationNeeded(info, sessionId, intent))
                }
                PackageInstaller.STATUS_FAILURE_ABORTED -> {
                    abandon(sessionId)
                    return PreApprovalResult.UserAborted
                }
                else -> {
                    abandon(sessionId)
                    return PreApprovalResult.Error(result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
                }
            }
        }
    }

    /**
     * Writes [apkFile] into the session [sessionId] (a new one when null), commits it and waits for
     * the system's answer: installed, an error, or the user's confirmation needed.
     */
    suspend fun install(
        sessionId: Int?,
        packageName: String?,
        info: InstallStateWithInfo,
        apkFile: File?,
    ): InstallState = withContext(Dispatchers.IO) {
        // A missing file fails before any session is created.
        if (apkFile == null || !apkFile.isFile) return@withContext InstallState.Error("No APK to install", info)
        // Holds the session to abandon on failure, whether it was passed in or created below.
        var openedId: Int? = sessionId
        val id = try {
            val id = sessionId ?: newSession(packageName, apkFile.length())
            openedId = id
            // Writes the APK into the session as one split, syncs it to disk, then commits; the
            // outcome arrives as a broadcast.
            installer.openSession(id).use { session ->
                session.openWrite("base.apk", 0, apkFile.length()).use { out ->
                    apkFile.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
                session.commit(statusReceiver(id))
            }
            id
        } catch (e: Exception) {
            log.error(e) { "Could not install $packageName" }
            openedId?.let { abandon(it) }
            return@withContext InstallState.Error(e.message ?: e.toString(), info)
        }
        // Waits outside the try, so a failure status becomes an Error state instead of abandoning
        // the committed session.
        awaitResult(id, info)
    }

    /**
     * Shows the system's confirmation for [confirmationState] and waits for the install's end; null
     * for a pre-approval, whose outcome [requestPreapproval] takes.
     */
    suspend fun requestUserConfirmation(confirmationState: InstallConfirmationState?): InstallState? {
        if (confirmationState == null) return null
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an Activity.
        context.startActivity(Intent(confirmationState.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // The screen is shown first, but a pre-approval's answer goes to awaitPreapproval, not
        // here.
        if (confirmationState.sessionId in preapprovals) return null
        return awaitResult(confirmationState.sessionId, confirmationState.info)
    }

    /**
     * The outcome of the install that waits on [confirmationState], should it come within a moment
     * (the user has answered); else null. Asks the user nothing; a pre-approval's outcome is left to
     * [requestPreapproval].
     */
    suspend fun checkUserConfirmation(confirmationState: InstallConfirmationState): InstallState? {
        if (confirmationState.sessionId in preapprovals) return null
        // Waits at most one second and returns null if no status arrives in that time.
        return withTimeoutOrNull(1_000) { awaitResult(confirmationState.sessionId, confirmationState.info) }
    }

    private suspend fun awaitResult(sessionId: Int, info: InstallStateWithInfo): InstallState {
        val result = channel(sessionId).receive()
        val status = result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val intent = IntentCompat.getParcelableExtra(result, Intent.EXTRA_INTENT, Intent::class.java)
        // A pending status means another status will follow, so the channel is kept; any other
        // status ends the session here.
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) results.remove(sessionId)
        return when {
            status == PackageInstaller.STATUS_SUCCESS -> InstallState.Installed(
                info.name, info.versionName, info.currentVersionName, System.currentTimeMillis(), info.iconModel,
            )
            // A pending status without an intent to show falls through to an error.
            status == PackageInstaller.STATUS_PENDING_USER_ACTION && intent != null ->
                InstallState.UserConfirmationNeeded(info, sessionId, intent)
            else -> InstallState.Error(
                result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "Install failed ($status)", info,
            )
        }
    }

    private fun abandon(sessionId: Int) {
        // Dropping the channel first also drops any status still buffered for the session.
        results.remove(sessionId)
        try {
            // A SecurityException is only logged, so abandoning never makes the caller fail.
            installer.abandonSession(sessionId)
        } catch (e: SecurityException) {
            log.warn(e) { "Could not abandon session $sessionId" }
        }
    }
}
