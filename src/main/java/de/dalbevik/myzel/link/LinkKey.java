/*
 * Pairs a key id with a secret key and signs strings with HMAC-SHA256 under that key.
 */
package de.dalbevik.myzel.link;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import unnamed.Encodings;

public final class LinkKey {
    public final String keyId;
    public final SecretKey secret;

    public LinkKey(String keyId, SecretKey secret) {
        this.keyId = keyId;
        this.secret = secret;
    }

    /** HMAC-SHA256 über Label, Schlüssel-ID, [clientId] und [nonce], als Hex. */
    public String sign(String label, String clientId, String nonce) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        // Fields are joined with single spaces after a fixed prefix. Both sides must build
        // byte-identical strings, with the same Encodings.DEFAULT charset, for signatures to
        // match.
        byte[] message = ("myzel-link/5 " + label + " " + keyId + " " + clientId + " " + nonce).getBytes(Encodings.DEFAULT);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secret);
        return LinkKeyKt.toHex(mac.doFinal(message));
    }
}
