/*
 * Base link error; being an IOException, it passes through I/O handlers.
 */
package de.dalbevik.myzel.link

import java.io.IOException

open class LinkException(message: String, cause: Throwable? = null) : IOException(message, cause)
