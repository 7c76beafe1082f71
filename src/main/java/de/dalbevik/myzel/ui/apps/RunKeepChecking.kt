/*
 * Calls the supplied suspending check once and suspends until it finishes.
 */
package de.dalbevik.myzel.ui.apps

suspend fun runKeepChecking(keepChecking: suspend () -> Unit) {
    keepChecking()
}
