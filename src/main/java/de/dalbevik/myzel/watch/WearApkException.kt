/*
 * An IOException subtype that carries a message and an optional underlying cause.
 */
package de.dalbevik.myzel.watch

import java.io.IOException

class WearApkException(message: String, cause: Throwable? = null) : IOException(message, cause)
