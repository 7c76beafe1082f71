package de.dalbevik.myzel.link

/**
 * Ends the session; it carries nothing.
 */
data object Bye : Message
