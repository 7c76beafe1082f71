package unnamed

import android.content.Intent

/** Was der Bildschirm der Uhr zeigt: Zustand des Lauschens, der Verbindung und das Statusprotokoll. */
data class TransferState(
    val running: Boolean = false,
    val listening: Boolean = false,
    val problem: ListenProblem? = null,
    val peerName: String? = null,
    val linkState: LinkState? = null,
    val pendingMessage: PendingMessage? = null,
    val keyId: String? = null,
    val lastPhone: String? = null,
    val lastPhoneAt: Long = 0L,
    /** Neueste Zeile zuerst, höchstens 20. */
    val log: List<String> = emptyList(),
)

/** Warum nicht gelauscht wird. */
enum class ListenProblem { NO_PERMISSION, BLUETOOTH_OFF }

enum class LinkStateKind { TEST, RECEIVING, INSTALLING, REMOVING }

/** Laufende Übertragung, Installation oder Entfernung; [percent] null, wenn unbekannt. */
data class LinkState(val kind: LinkStateKind, val label: String, val percent: Int?)

/** Ein Bestätigungsdialog des Installers, der im Hintergrund ankam: Sitzung [id], App, Entfernen oder nicht. */
data class PendingMessage(val id: Int, val app: String, val removal: Boolean, val dialog: Intent)
