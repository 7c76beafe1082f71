package de.dalbevik.myzel.link

/** Gerät → Host: Antwort auf [AppQuery], eine Zeile je Paket. */
data class AppStates(val apps: List<AppState>) : Message
