package de.dalbevik.myzel.watch.setup

import de.dalbevik.myzel.watch.Endpoint

/**
 * Eine per mDNS gefundene Uhr – der Paarungsport und der Verbindungsport
 * tauchen getrennt auf und finden hier wieder zusammen.
 */
data class AdbDevice(
    val name: String,
    val pairing: Endpoint? = null,
    val connect: Endpoint? = null,
    val remembered: Boolean = false,
) {
    /**
     * Die Seriennummer aus dem mDNS-Namen `adb-<serial>-<zufall>`: Nach dem
     * Präfix wird nur am letzten Bindestrich abgetrennt.
     */
    val serial: String
        get() = name.removePrefix("adb-").substringBeforeLast('-')
}
