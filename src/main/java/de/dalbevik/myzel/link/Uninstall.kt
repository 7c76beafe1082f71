package de.dalbevik.myzel.link

/**
 * Message naming one package; equality compares only that package name.
 */
data class Uninstall(val packageName: String) : Message
