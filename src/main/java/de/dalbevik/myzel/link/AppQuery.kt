package de.dalbevik.myzel.link

/** Host → Gerät: Status dieser Pakete abfragen. */
data class AppQuery(val packageNames: List<String>) : Message
