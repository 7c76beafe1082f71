/*
 * Represents a login result either as a usable client with its hello or as a different protocol
 * number.
 */
package de.dalbevik.myzel.watch

import de.dalbevik.myzel.link.Hello
import de.dalbevik.myzel.link.LinkClient

/**
 * Outcome of a login attempt.
 */
internal sealed interface Login {
    class Ok(val client: LinkClient, val hello: Hello) : Login
    class OtherProtocol(val protocol: Int) : Login
}
