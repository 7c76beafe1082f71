/*
 * Runs the given no-version callback once, from a suspending context.
 */
package de.dalbevik.myzel.ui.apps

suspend fun onNoVersionAction(onNoVersion: () -> Unit) {
    onNoVersion()
}
