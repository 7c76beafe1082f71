package de.dalbevik.myzel.link

/** Gerät → Host: Ergebnis des Berechtigungsnachweises. */
data class AuthResult(val ok: Boolean, val message: String) : Message
