/*
 * Protocol error type; as an IOException it travels through ordinary stream error handling.
 */
package de.dalbevik.myzel.link;

import java.io.IOException;

public final class LinkException extends IOException {
    public LinkException(String message, Throwable cause) {
        super(message, cause);
    }
}
