/*
 * Stream hashing helper plus a pattern for 64 lowercase hex characters, the length of a SHA-256
 * hex string from toHex.
 */
package de.dalbevik.myzel.link;

import java.io.InputStream;
import java.security.MessageDigest;

import unnamed.TextPattern;

public abstract class LinkConnectionKt {
    public static final TextPattern hex64Pattern = new TextPattern("[0-9a-f]{64}");

    /**
     * Reads the stream to its end in 64 KiB chunks and returns the SHA-256 as lowercase hex. It
     * does not close input, and checked exceptions escape undeclared through sneakyThrow.
     */
    public static final String hashStream(InputStream input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] range = new byte[65536]; ; ) {
                int read = input.read(range);
                if (read < 0) break;
                digest.update(range, 0, read);
            }
            return LinkKeyKt.toHex(digest.digest());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Wirft auch geprüfte Ausnahmen ohne throws-Klausel weiter. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
