/*
 * Message with an install status and a text, sent as frame type 6 with the status as its enum
 * ordinal in one byte.
 */
package de.dalbevik.myzel.link;

public final class Install implements Message {
    public final InstallStatus status;
    public final String message;

    public Install(InstallStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Install && status == ((Install) obj).status && message.equals(((Install) obj).message));
    }

    @Override
    public int hashCode() {
        // Uses the enum's own hash with factor 31, over the same fields equals compares.
        return 31 * status.hashCode() + message.hashCode();
    }

    @Override
    public String toString() {
        return "Install(status=" + status + ", message=" + message + ")";
    }
}
