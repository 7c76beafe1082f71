/*
 * Message with a single proof string, sent as frame type 8. Equality, hash and text form all come
 * from proof alone.
 */
package de.dalbevik.myzel.link;

public final class Auth implements Message {
    public final String proof;

    public Auth(String proof) {
        this.proof = proof;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Auth && proof.equals(((Auth) obj).proof));
    }

    @Override
    public int hashCode() {
        return proof.hashCode();
    }

    @Override
    public String toString() {
        return "Auth(proof=" + proof + ")";
    }
}
