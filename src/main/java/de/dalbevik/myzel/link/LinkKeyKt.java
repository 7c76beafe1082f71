/*
 * Hex helpers: toHex, a pattern for 32 lowercase hex characters, and one shared SecureRandom.
 */
package de.dalbevik.myzel.link;

import java.io.IOException;
import java.security.SecureRandom;

import unnamed.TextPattern;

public abstract class LinkKeyKt {
    public static final TextPattern hex32Pattern = new TextPattern("[0-9a-f]{32}");
    public static final SecureRandom random = new SecureRandom();

    /** Kleinbuchstaben-Hex ohne Trennzeichen. */
    public static final String toHex(byte[] bytes) throws IOException {
        StringBuilder builder = new StringBuilder("");
        for (byte b1 : bytes) {
            builder.append("");
            // With a byte argument, %02x prints the unsigned value in two digits; for example,
            // bytes 0x0A and -1 give 0aff.
            builder.append(String.format("%02x", b1));
        }
        builder.append("");
        return builder.toString();
    }
}
