package de.dalbevik.myzel.link

/** Host → Gerät: Nachweis der Berechtigung. */
data class Auth(val proof: String) : Message
