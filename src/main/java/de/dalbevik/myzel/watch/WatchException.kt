package de.dalbevik.myzel.watch

import java.io.IOException

/** The watch could not be reached or talked to; [reason] says why. */
class WatchException(val reason: Reason, cause: Throwable? = null) : IOException(reason.name, cause) {
    enum class Reason { NOT_SET_UP, NO_PERMISSION, BLUETOOTH_OFF, UNREACHABLE, REFUSED, VERSION }
}
