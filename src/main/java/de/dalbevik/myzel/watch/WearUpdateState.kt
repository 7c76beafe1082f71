/*
 * A closed set of update states: confirm, downloading or sending with a fraction, restarting, or
 * failed with an optional message.
 */
package de.dalbevik.myzel.watch

sealed interface WearUpdateState {
    data object Confirm : WearUpdateState
    data class Downloading(val fraction: Float) : WearUpdateState
    data class Sending(val fraction: Float) : WearUpdateState
    data object Restarting : WearUpdateState
    data class Failed(val message: String?) : WearUpdateState
}
