package de.dalbevik.myzel.link

/** Gerät → Host: Ergebnis der Installation. */
data class Install(val status: InstallStatus, val message: String) : Message
