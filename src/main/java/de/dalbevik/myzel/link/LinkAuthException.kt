package de.dalbevik.myzel.link

/**
 * Anmeldung des Handys gescheitert oder nicht möglich. [peerProtocol] is the protocol the other
 * side speaks when [reason] is [Reason.VERSION].
 */
class LinkAuthException @JvmOverloads constructor(
    message: String,
    val reason: Reason = Reason.KEY,
    val peerProtocol: Int = 0,
) : LinkException(message) {
    enum class Reason { KEY, VERSION, NO_KEY }
}
