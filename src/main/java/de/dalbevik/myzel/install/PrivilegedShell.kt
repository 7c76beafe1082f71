package de.dalbevik.myzel.install

import java.io.IOException
import java.lang.reflect.InvocationTargetException

/**
 * Starts the process that runs one shell command with elevated privileges. The
 * implementations differ only in how the process is obtained.
 */
public fun interface PrivilegedShell {
    /** @throws IOException if the process cannot be started. */
    @Throws(
        IOException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * Each call starts a new process for exactly one command; the caller owns it and must destroy
     * it.
     */
    public fun start(command: String): Process
}
