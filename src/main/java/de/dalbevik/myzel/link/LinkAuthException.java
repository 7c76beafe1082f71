package de.dalbevik.myzel.link;

import java.io.IOException;

/**
 * Anmeldung des Handys gescheitert oder nicht möglich.
 */
public final class LinkAuthException extends IOException {
    /**
     * Carries the reason the phone could not sign in; an IOException so it ends the connection
     * like any other I/O fault.
     */
    public LinkAuthException(final String message) {
        super(message);
    }
}
