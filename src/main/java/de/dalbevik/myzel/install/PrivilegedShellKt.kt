package de.dalbevik.myzel.install

import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import rikka.shizuku.Shizuku

/** Runs the command through `su`. */
public val RootShell: PrivilegedShell =
    PrivilegedShell { command ->
        ProcessBuilder("su", "-c", command).start()
    }

/**
 * Shizuku: `newProcess` is not accessible, so it is called reflectively.
 */
public val ShizukuShell: PrivilegedShell =
    PrivilegedShell { command ->
        val newProcess =
            Shizuku::class.java.getDeclaredMethod(
                "newProcess",
                Array<String>::class.java,
                Array<String>::class.java,
                String::class.java,
            )
        // Without this the reflective call fails with IllegalAccessException, which start
        // declares.
        newProcess.isAccessible = true
        // It is static, so the receiver is null.
        newProcess.invoke(null, arrayOf("sh", "-c", command), null, null) as Process
    }

/**
 * Anything else is rejected before it reaches a shell command: the package name is
 * inserted into it.
 */
private val PACKAGE_NAME = Regex("""[A-Za-z0-9_]+(\.[A-Za-z0-9_]+)+""")

/**
 * Runs [command] to completion, streams [input] into its stdin when given, and captures
 * its stdout and stderr.
 *
 * Reads both streams on their own threads, so a command whose output exceeds the pipe
 * buffer cannot block while we wait for its exit.
 *
 * @throws kotlinx.coroutines.TimeoutCancellationException if no exit code arrives within
 *   [timeoutMs]. The process is destroyed in any case.
 * @throws IOException if the process cannot be started.
 */
public suspend fun PrivilegedShell.execute(
    command: String,
    input: File? = null,
    timeoutMs: Long,
): ShellOutput =
    withContext(Dispatchers.IO) {
        // Started before the try, so a failed start leaves nothing to destroy.
        val process = start(command)
        // StringBuffer because two reader threads append at once; stdout and stderr lines may
        // interleave.
        val output = StringBuffer()
        try {
            val readers =
                listOf(process.inputStream, process.errorStream).map { stream ->
                    stream.collectInto(output)
                }

            // Fed on its own thread so a large APK filling the stdin pipe cannot block the wait
            // for exit.
            thread(isDaemon = true, name = "myzel-shell-input") {
                try {
                    // Closing stdin even when input is null gives the command end of input instead
                    // of leaving it waiting.
                    process.outputStream.use { stdin -> input?.inputStream()?.use { it.copyTo(stdin) } }
                } catch (_: IOException) {
                    // The process may exit before reading all input.
                }
            }

            // On timeout, cancellation destroys the process through awaitExit, then the finally
            // destroys it again.
            val exitCode = withTimeout(timeoutMs) { process.awaitExit() }
            // The pipes close with the process, so these end promptly.
            readers.forEach { it.join(2_000) }
            // Output is whatever the readers collected by now, even if a join timed out after 2
            // seconds.
            ShellOutput(exitCode, output.toString())
        } finally {
            process.destroy()
        }
    }

private fun InputStream.collectInto(target: StringBuffer) =
    thread(isDaemon = true, name = "myzel-shell-output") {
        try {
            // Each line gets a trailing newline, so output from a stream without one still ends in
            // a line break.
            bufferedReader().forEachLine { target.append(it + "\n") }
        } catch (_: IOException) {
            // The stream closed with the process; nothing left to read.
        }
    }

// Blocks a dedicated daemon thread on waitFor() and resumes from there; cancellation
// destroys the process.
private suspend fun Process.awaitExit(): Int =
    suspendCancellableCoroutine { continuation ->
        thread(isDaemon = true, name = "myzel-shell-wait") {
            try {
                val code = waitFor()
                // The isActive check avoids resuming a continuation already cancelled by the
                // timeout.
                if (continuation.isActive) continuation.resume(code)
            } catch (error: Exception) {
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }
        // Destroying the process makes waitFor return, ending the wait thread.
        continuation.invokeOnCancellation { destroy() }
    }

/**
 * Builds the `pm install` command that reads an APK of [size] bytes from stdin, with
 * [packageName] as the installer package.
 *
 * @throws IllegalArgumentException if [packageName] is not a valid package name.
 */
public fun pmInstallCommand(
    packageName: String,
    size: Long,
): String =
    if (packageName.matches(PACKAGE_NAME)) {
        "pm install -r -i $packageName --user current -S $size"
    } else {
        // Rejects names such as "app" or "a;b": at least two dot-separated parts of letters,
        // digits and underscores.
        throw IllegalArgumentException("Unexpected package name $packageName")
    }

/**
 * Success requires exit code 0 and any line reading "Success", not necessarily the last.
 * Otherwise the reason is the first "Failure" line, else the last line, else the exit code.
 */
public fun parsePmInstall(output: ShellOutput): PmResult {
    // Blank lines are dropped, so an output of only whitespace falls through to the exit-code
    // message.
    val lines = output.output.lineSequence().map(String::trim).filter(String::isNotEmpty).toList()
    // Both checks: a zero exit without "Success", or "Success" with a nonzero exit, counts as
    // failure.
    return if (output.exitCode == 0 && lines.any { it == "Success" }) {
        PmResult.Success
    } else {
        val reason =
            lines.firstOrNull { it.startsWith("Failure") }
                ?: lines.lastOrNull()
                ?: "pm install: exit code ${output.exitCode}"
        PmResult.Failure(reason)
    }
}

/**
 * Whether the output of `id` shows that the command ran as root.
 */
public fun isRootId(output: ShellOutput): Boolean =
    output.exitCode == 0 && output.output.contains("uid=0")
