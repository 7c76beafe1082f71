/*
 * Message with an ok flag and a text, sent as frame type 9 as a boolean byte followed by the
 * string.
 */
package de.dalbevik.myzel.link;

public final class AuthResult implements Message {
    public final boolean ok;
    public final String message;

    public AuthResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof AuthResult && ok == ((AuthResult) obj).ok && message.equals(((AuthResult) obj).message));
    }

    @Override
    public int hashCode() {
        // Combines the flag and the message hash with factor 31, the same two fields equals
        // compares.
        return 31 * Boolean.hashCode(ok) + message.hashCode();
    }

    @Override
    public String toString() {
        return "AuthResult(ok=" + ok + ", message=" + message + ")";
    }
}
