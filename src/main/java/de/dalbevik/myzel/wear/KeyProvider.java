/*
 * Serves only call(): the insert, delete, update, query and getType overrides do nothing and
 * return null or 0. A "setKey" call from the shell or root splits its argument into id and secret,
 * checks both, turns the 64 hex digits into 32 bytes and stores them in the Android keystore as an
 * HMAC-SHA256 key under "myzel-link-" plus the id. It then deletes the entries of all other ids
 * that LinkKeyStore.keyIds reports, refreshes the link keys and returns ok with the id. Any
 * exception reaches the caller unchanged through sneakyThrow.
 */
package de.dalbevik.myzel.wear;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import de.dalbevik.myzel.link.android.LinkKeyStore;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Regex;
import unnamed.MyzelWearLink;

/**
 * Stores a link key handed over through adb: the `setKey` method takes
 * `<id>:<secret>` as its argument, a 16-digit hex id and a 64-digit hex secret.
 * Only the shell and root may call it. All other stored keys are deleted.
 */
public final class KeyProvider extends ContentProvider {
    /**
     * Nothing is loaded at creation; all work happens per call.
     */
    @Override public final boolean onCreate() { return true; }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        try {
            int uid = Binder.getCallingUid();
            if (uid != /* adb */ 2000 && uid != /* root */ 0) {
                throw new SecurityException("ADB only");
            }
            if (!method.equals("setKey")) {
                throw new IllegalStateException("Unknown method " + method);
            }
            // The argument is split at its first colon: "abc:def" gives id "abc" and secret "def",
            // no colon gives the whole argument as id and an empty secret, and a null argument
            // gives two empty strings, all of which the checks below reject unless they are valid.
            String id;
            if (arg != null) {
                int colon = arg.indexOf(':');
                id = colon == -1 ? arg : arg.substring(0, colon);
            } else {
                id = null;
            }
            if (id == null) id = "";
            String secret;
            if (arg != null) {
                int colon = arg.indexOf(':');
                secret = colon == -1 ? "" : arg.substring(colon + 1);
            } else {
                secret = null;
            }
            if (secret == null) secret = "";
            // Regex.matches needs the whole id to match, so it must be exactly 16 lowercase hex
            // digits; the secret must be exactly 64 characters.
            if (!keyIdPattern.matches(id) || secret.length() != 64) {
                throw new IllegalArgumentException("Expected <id>:<secret>");
            }
            if (secret.length() % 2 != 0) {
                throw new IllegalArgumentException("Keine Hexzahl");
            }
            // Only lowercase hex digits pass; "A" through "F" are rejected.
            for (int i = 0; i < secret.length(); i++) {
                char c = secret.charAt(i);
                if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) {
                    throw new IllegalArgumentException("Keine Hexzahl");
                }
            }
            // Each digit pair becomes one byte, so 64 digits give 32 bytes; "ff" parses to 255 and
            // is stored as the byte -1.
            byte[] raw = new byte[secret.length() / 2];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = (byte) Integer.parseInt(secret.substring(2 * i, 2 * i + 2), 16);
            }
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                // The Android keystore must be loaded with a null parameter before entries can be
                // set.
                ks.load(null);
                // The key may only be used to sign, that is to compute MACs; an existing entry
                // under the same alias is replaced.
                ks.setEntry(
                        "myzel-link-".concat(id),
                        new KeyStore.SecretKeyEntry(
                                new SecretKeySpec(raw, "HmacSHA256")
                        ),
                        new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN).build()
                );
            } finally {
                // The raw key bytes are zeroed even when storing fails.
                Arrays.fill(raw, (byte) 0);
            }
            // Only the new key is kept; every other stored key is deleted
            List<String> stale = new ArrayList<>();
            // The stale ids are collected before any entry is deleted; the new id is skipped, so
            // resending the same id keeps just that key.
            for (String stored : LinkKeyStore.keyIds()) {
                if (!stored.equals(id)) stale.add(stored);
            }
            for (String stored : stale) {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                ks.deleteEntry("myzel-link-".concat(stored));
            }
            // Called after both the store and the deletions.
            MyzelWearLink.refreshLinkKeys();
            MyzelWearLink.showStatus(R.string.key_installed);
            Bundle result = new Bundle();
            result.putBoolean("ok", true);
            result.putString("keyId", id);
            return result;
        } catch (Throwable thrown) {
            // SecurityException, IllegalStateException and IllegalArgumentException from the
            // checks above reach the caller unchanged as well.
            throw sneakyThrow(thrown);
        }
    }

    @Override public final Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public final int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public final int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
    @Override public final Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] args,
            String sortOrder
    ) { return null; }
    @Override public final String getType(Uri uri) { return null; }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Key ids are 16 lowercase hex digits. */
    public static final Regex keyIdPattern = new Regex("[0-9a-f]{16}");
}
