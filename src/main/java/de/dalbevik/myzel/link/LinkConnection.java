/*
 * Turns a pair of byte streams into a framed message connection. Incoming bytes pass through one
 * 64 KiB buffered stream, which serves both frames in readMessage and raw payload in
 * transferAndDigest. Callers must therefore read in the order the peer sent. Outgoing frames go
 * through sendMessage, which serializes senders on lock and flushes each frame.
 */
package de.dalbevik.myzel.link;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Action;
import unnamed.ByteSink;
import unnamed.CloseHook;
import unnamed.ListFactory;
import unnamed.ListLookup;
import unnamed.Shared;

public final class LinkConnection implements Closeable {
    public final InputStream input;
    public final OutputStream output;
    /**
     * All reads, framed and raw, must go through this stream; reading input directly would miss
     * bytes it has already buffered.
     */
    public final DataInputStream reader;
    public final DataOutputStream writer;
    /**
     * Closed first by close; a failure there does not keep the streams open.
     */
    public final CloseHook extraCloser;

    /** Hält gleichzeitige Sender auseinander. */
    public final Object lock;

    public LinkConnection(InputStream input, OutputStream output, CloseHook extraCloser) {
        this.input = input;
        this.output = output;
        this.extraCloser = extraCloser;
        reader = new DataInputStream(new BufferedInputStream(input, 65536));
        writer = new DataOutputStream(new BufferedOutputStream(output, 65536));
        lock = new Object();
    }

    /** Liest einen Frame. */
    public Message readMessage() throws IOException {
        // Header: an unsigned type byte and a signed four-byte length. The body is then read in
        // full before decoding.
        int typeValue = reader.readUnsignedByte();
        int size = reader.readInt();
        // Lengths 0 to 65536 pass; negative or larger values fail before allocation, which bounds
        // the array below.
        if (size < 0 || size >= 65537) {
            throw new LinkException(Shared.concat("Ungültige Framelänge ", size), null);
        }
        byte[] data = new byte[size];
        // An end of stream here escapes as a plain EOFException, since it happens outside the try
        // block.
        reader.readFully(data);
        // Decoding reads only from this copy, so running past the body raises EOFException inside
        // the try instead of consuming the next frame. Bytes left over after the fields are
        // ignored.
        DataInputStream buffer = new DataInputStream(new ByteArrayInputStream(data));
        try {
            switch (typeValue) {
                case 1:
                    int protocol = buffer.readInt();
                    String device = buffer.readUTF();
                    // Protocol 0 and 1 end after the device. The nonce is passed empty, and
                    // defaults 248 sets bits 8 to 0x80, which empties or zeroes key id, proof,
                    // sdk, version code and hash.
                    if (protocol < 2) {
                        return new Hello(protocol, device, "", null, null, 0, 0, null, 248);
                    }
                    // Protocol 2 adds nonce, key id and proof; defaults 224 empties sdk, version
                    // code and hash.
                    if (protocol < 3) {
                        return new Hello(
                                protocol, device,
                                buffer.readUTF(), buffer.readUTF(), buffer.readUTF(),
                                0, 0, null, 224);
                    }
                    // From protocol 3 all fields are read. The hash is optional and becomes empty
                    // when no body bytes remain.
                    return new Hello(
                            protocol, device,
                            buffer.readUTF(), buffer.readUTF(), buffer.readUTF(),
                            buffer.readInt(), buffer.readLong(),
                            buffer.available() > 0 ? buffer.readUTF() : "");
                case 8:
                    return new Auth(buffer.readUTF());
                case 9:
                    return new AuthResult(buffer.readBoolean(), buffer.readUTF());
                case 2:
                    return new Ping(buffer.readLong());
                case 3:
                    return new Pong(buffer.readLong());
                case 7:
                    return Bye.INSTANCE;
                case 4:
                    int kindValue = buffer.readUnsignedByte();
                    // The byte is an index into OfferKind.ENTRIES; an index outside the list gives
                    // null and is rejected.
                    Object kindEntry = ListLookup.getOrNull(kindValue, OfferKind.ENTRIES);
                    if (kindEntry == null) {
                        throw new LinkException("Unbekannter Wert " + kindValue, null);
                    }
                    OfferKind kind = (OfferKind) kindEntry;
                    return new Offer(
                            kind,
                            buffer.readUTF(),
                            buffer.readLong(), buffer.readLong(), buffer.readUTF());
                case 5:
                    return new Result(buffer.readBoolean(), buffer.readUTF(), buffer.readLong(), buffer.readUTF());
                case 6:
                    int statusValue = buffer.readUnsignedByte();
                    Object statusEntry = ListLookup.getOrNull(statusValue, InstallStatus.ENTRIES);
                    if (statusEntry == null) {
                        throw new LinkException("Unbekannter Wert " + statusValue, null);
                    }
                    InstallStatus status = (InstallStatus) statusEntry;
                    return new Install(status, buffer.readUTF());
                case 10:
                    // readEntryCount caps the count at 256, so the initial capacity stays bounded
                    // whatever the frame claims.
                    int count = Frames.readEntryCount(buffer);
                    ArrayList<String> packages = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        packages.add(buffer.readUTF());
                    }
                    return new AppQuery(packages);
                case 11:
                    int stateCount = Frames.readEntryCount(buffer);
                    ArrayList<AppState> apps = new ArrayList<>(stateCount);
                    for (int i = 0; i < stateCount; i++) {
                        String packageName = buffer.readUTF();
                        boolean installed = buffer.readBoolean();
                        long versionCode = buffer.readLong();
                        String versionName = buffer.readUTF();
                        // Each entry has its own signer count, also capped at 256; installer is
                        // the entry's last field.
                        int signerCount = Frames.readEntryCount(buffer);
                        ArrayList<String> signers = new ArrayList<>(signerCount);
                        for (int j = 0; j < signerCount; j++) {
                            signers.add(buffer.readUTF());
                        }
                        apps.add(new AppState(
                                packageName, installed, versionCode,
                                versionName, signers, buffer.readUTF()));
                    }
                    return new AppStates(apps);
                case 12:
                    return new Uninstall(buffer.readUTF());
                default:
                    throw new LinkException("Unbekannter Frame-Typ " + typeValue, null);
            }
        } catch (IOException e) {
            // Errors the code itself raised keep their message. Any other IOException, such as
            // EOFException from a short body, is wrapped as incomplete with the cause kept.
            if (e instanceof LinkException) throw e;
            throw new LinkException("Frame vom Typ " + typeValue + " unvollständig", e);
        }
    }

    /**
     * Liest [remaining] Bytes, reicht sie an [dst] weiter und liefert ihren SHA-256 als Hex.
     *
     * @throws EOFException Die Verbindung stirbt mitten in den Daten.
     */
    public String transferAndDigest(long remaining, ByteSink dst) throws IOException, NoSuchAlgorithmException {
        // A fresh digest per call. Every byte is hashed and also passed to dst when dst is not
        // null; with null the data is only consumed and hashed.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        while (remaining > 0) {
            // Never requests more than the buffer or the bytes left. For example, remaining 100000
            // reads at most 65536 and then at most 34464, and a short read just loops again.
            int n = (int) Math.min(buffer.length, remaining);
            int read = reader.read(buffer, 0, n);
            if (read < 0) {
                throw new EOFException("Verbindung endet " + remaining + " Bytes vor dem Ende der Daten");
            }
            digest.update(buffer, 0, read);
            if (dst != null) dst.write(buffer, 0, read);
            remaining -= read;
        }
        if (dst != null) dst.flush();
        return LinkKeyKt.toHex(digest.digest());
    }

    /** Schreibt einen Frame und leert den Puffer; parallele Sender werden nacheinander bedient. */
    public void sendMessage(Message msg) throws IOException {
        // Holding lock across write and flush keeps the bytes of concurrent frames from
        // interleaving.
        synchronized (lock) {
            Frames.writeMessage(writer, msg);
            writer.flush();
        }
    }

    @Override
    public void close() {
        // Order is extraCloser, then output, then input. Each failure is swallowed, so the later
        // closers still run. Only the raw streams are closed here, not reader or writer.
        for (Action closer : (List<Action>) ListFactory.listOf(new Action[]{
                extraCloser,
                new LinkConnection$close$1(0, output, OutputStream.class, "close", "close()V", 0, 0),
                new LinkConnection$close$2(0, input, InputStream.class, "close", "close()V", 0, 0)})) {
            try {
                closer.invoke();
            } catch (Exception e) {
                // Fehler beim Schließen werden ignoriert.
            }
        }
    }
}
