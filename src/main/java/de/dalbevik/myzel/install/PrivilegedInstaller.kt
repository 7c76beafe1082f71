/*
 * Installs APKs through a privileged shell chosen by [InstallMethod]. [requestAccess] checks the
 * privilege up front: root by running `id`, Shizuku by pinging it and asking for its permission.
 * [install] picks the shell, runs the pm install command with the file and maps the parsed output
 * to a [PrivilegedResult]. SESSION has no shell, so [install] returns Unavailable for it.
 * Unavailable (no shell could be had) is kept apart from Failure (the install itself failed).
 */
package de.dalbevik.myzel.install

import android.content.Context
import android.content.pm.PackageManager
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import mu.KotlinLogging
import org.evvero.R
import rikka.shizuku.Shizuku

/** The outcome of `pm install` in a privileged shell. */
sealed interface PmResult {
    data object Success : PmResult

    data class Failure(val reason: String) : PmResult
}

/** The outcome of a privileged install; [Unavailable] when the shell can't be had. */
sealed interface PrivilegedResult {
    data object Success : PrivilegedResult

    data class Failure(val message: String) : PrivilegedResult

    data object Unavailable : PrivilegedResult
}

/** Installs APKs with `pm install` in a root or Shizuku shell, without asking the user. */
class PrivilegedInstaller(private val context: Context) {
    private val log = KotlinLogging.logger { }

    /**
     * Shizuku counts only while its binder answers; otherwise, as for SESSION, there is no shell.
     */
    private fun shell(method: InstallMethod): PrivilegedShell? = when (method) {
        InstallMethod.SESSION -> null
        InstallMethod.ROOT -> RootShell
        InstallMethod.SHIZUKU -> ShizukuShell.takeIf { shizukuRunning() }
    }

    /**
     * A ping that throws is treated as Shizuku not running.
     */
    private fun shizukuRunning(): Boolean = try {
        Shizuku.pingBinder()
    } catch (_: RuntimeException) {
        false
    }

    /** Asks for the privilege that [method] needs: runs `id` as root, or asks Shizuku's permission. */
    suspend fun requestAccess(method: InstallMethod): InstallAccess = when (method) {
        InstallMethod.SESSION -> InstallAccess.Granted
        // An error starting the shell and a timeout both give the same root denial as a non-root
        // `id` result.
        InstallMethod.ROOT -> try {
            if (isRootId(RootShell.execute("id", timeoutMs = ACCESS_TIMEOUT_MS))) InstallAccess.Granted
            else InstallAccess.Denied(R.string.myzel_install_denied_root)
        } catch (_: IOException) {
            InstallAccess.Denied(R.string.myzel_install_denied_root)
        } catch (_: TimeoutCancellationException) {
            InstallAccess.Denied(R.string.myzel_install_denied_root)
        }
        // The order matters: a dead Shizuku is denied at once, an existing grant skips the dialog,
        // and only then does the call suspend on a request.
        InstallMethod.SHIZUKU -> when {
            !shizukuRunning() -> InstallAccess.Denied(R.string.myzel_install_denied_shizuku)
            Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED -> InstallAccess.Granted
            requestShizukuPermission() -> InstallAccess.Granted
            else -> InstallAccess.Denied(R.string.myzel_install_denied_shizuku)
        }
    }

    private suspend fun requestShizukuPermission(): Boolean = suspendCancellableCoroutine { cont ->
        val listener = object : Shizuku.OnRequestPermissionResultListener {
            // The listener drops answers to other request codes and removes itself, so it resumes
            // at most once. The isActive check avoids resuming after cancellation.
            override fun onRequestPermissionResult(requestCode: Int, grantResult: Int) {
                if (requestCode != SHIZUKU_REQUEST) return
                Shizuku.removeRequestPermissionResultListener(this)
                if (cont.isActive) cont.resume(grantResult == PackageManager.PERMISSION_GRANTED)
            }
        }
        // The listener is registered before the request, so an immediate answer is not missed.
        Shizuku.addRequestPermissionResultListener(listener)
        // On cancellation the listener is removed so it does not outlive the coroutine.
        cont.invokeOnCancellation { Shizuku.removeRequestPermissionResultListener(listener) }
        Shizuku.requestPermission(SHIZUKU_REQUEST)
    }

    /** Installs [apkFile] with [method], with this app as its installer. */
    suspend fun install(method: InstallMethod, apkFile: File?): PrivilegedResult {
        // A missing shell is reported before the file is checked, so SESSION yields Unavailable
        // even with no file.
        val shell = shell(method) ?: return PrivilegedResult.Unavailable
        if (apkFile == null || !apkFile.isFile) return PrivilegedResult.Failure("No APK to install")
        val output = try {
            // The command gets this app's package name and the file size in bytes; the file itself
            // goes to the shell as well.
            shell.execute(pmInstallCommand(context.packageName, apkFile.length()), apkFile, INSTALL_TIMEOUT_MS)
        } catch (e: IOException) {
            log.warn(e) { "$method shell could not start" }
            return PrivilegedResult.Unavailable
        } catch (e: TimeoutCancellationException) {
            return PrivilegedResult.Failure("pm install: timed out")
        } catch (e: ReflectiveOperationException) {
            log.warn(e) { "$method shell could not start" }
            return PrivilegedResult.Unavailable
        }
        return when (val result = parsePmInstall(output)) {
            PmResult.Success -> PrivilegedResult.Success
            is PmResult.Failure -> PrivilegedResult.Failure(result.reason)
        }
    }

    private companion object {
        /**
         * The request code that the permission listener matches.
         */
        const val SHIZUKU_REQUEST = 4711
        /**
         * 15 s for the root check and 300 s (five minutes) for one install.
         */
        const val ACCESS_TIMEOUT_MS = 15_000L
        const val INSTALL_TIMEOUT_MS = 300_000L
    }
}
