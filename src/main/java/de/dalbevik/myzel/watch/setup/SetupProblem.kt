/*
 * Reasons a watch setup can stop, from finding the watch through installing, keys and linking.
 */
package de.dalbevik.myzel.watch.setup

/** Why the setup stopped. */
enum class SetupProblem {
    NO_WATCH, NOT_A_WATCH, PAIRING_CLOSED, PAIRING_FAILED, NOT_REACHABLE, NOT_PAIRED, NO_WEAR_APK,
    WEAR_DOWNLOAD_FAILED, INSTALL_FAILED, KEY_FAILED, NOT_BONDED, LINK_FAILED, FAILED,
}
