/*
 * Encodes messages into frames of one type byte, a four-byte length and a body of at most 65536
 * bytes. writeMessage chooses the type from the message's class and serializes the fields into a
 * memory buffer. It checks the size and only then writes header and body.
 * LinkConnection.readMessage decodes the same layout and type numbers, so a change to field order
 * or numbers must be made on both sides. List lengths go through writeEntryCount and
 * readEntryCount.
 */
package de.dalbevik.myzel.link;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import unnamed.Branches;
import unnamed.Shared;

public abstract class Frames {
    /**
     * Reads an unsigned 16-bit count and rejects values above 256, so 0 to 256 pass; the reader
     * uses it for package and signer lists.
     */
    public static int readEntryCount(DataInputStream dis) throws IOException {
        int count = dis.readUnsignedShort();
        if (count > 256) throw new LinkException(Shared.concat("Zu viele Einträge: ", count), null);
        return count;
    }

    /**
     * Zu große Frames vor dem Versand abweisen, gleiche Grenze wie beim Lesen.
     */
    public static void writeMessage(DataOutputStream out, Message msg) throws IOException {
        // The body is built in memory first, so its length is known before the header. An
        // oversized frame writes nothing to out.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(body);
        int type;
        if (msg instanceof Hello) {
            Hello hello = (Hello) msg;
            type = 1;
            data.writeInt(hello.protocol);
            data.writeUTF(hello.device);
            data.writeUTF(hello.nonce);
            data.writeUTF(hello.keyId);
            data.writeUTF(hello.proof);
            data.writeInt(hello.sdk);
            data.writeLong(hello.appVersionCode);
            data.writeUTF(hello.appSha256);
        } else if (msg instanceof Auth) {
            data.writeUTF(((Auth) msg).proof);
            type = 8;
        } else if (msg instanceof AuthResult) {
            AuthResult result = (AuthResult) msg;
            type = 9;
            data.writeBoolean(result.ok);
            data.writeUTF(result.message);
        } else if (msg instanceof Ping) {
            data.writeLong(((Ping) msg).token);
            type = 2;
        } else if (msg instanceof Pong) {
            data.writeLong(((Pong) msg).token);
            type = 3;
        } else if (msg instanceof Offer) {
            Offer offer = (Offer) msg;
            type = 4;
            // The enum ordinal is the wire value, and the reader looks it up by index in
            // OfferKind.ENTRIES, so reordering the constants changes the protocol.
            data.writeByte(offer.kind.ordinal());
            data.writeUTF(offer.name);
            data.writeLong(offer.size);
            data.writeLong(offer.versionCode);
            data.writeUTF(offer.sha256);
        } else if (msg instanceof Result) {
            Result result = (Result) msg;
            type = 5;
            data.writeBoolean(result.ok);
            data.writeUTF(result.message);
            data.writeLong(result.size);
            data.writeUTF(result.sha256);
        } else if (msg instanceof Install) {
            Install install = (Install) msg;
            type = 6;
            // Same ordinal encoding as for OfferKind, resolved by the reader through
            // InstallStatus.ENTRIES.
            data.writeByte(install.status.ordinal());
            data.writeUTF(install.message);
        } else if (msg instanceof AppQuery) {
            List<String> packages = ((AppQuery) msg).packageNames;
            writeEntryCount(data, packages.size());
            for (String name : packages) data.writeUTF(name);
            type = 10;
        } else if (msg instanceof AppStates) {
            List<AppState> apps = ((AppStates) msg).apps;
            writeEntryCount(data, apps.size());
            for (AppState app : apps) {
                AppState state = (AppState) app;
                String packageName = state.packageName;
                List<String> signers = state.signers;
                data.writeUTF(packageName);
                data.writeBoolean(state.installed);
                data.writeLong(state.versionCode);
                data.writeUTF(state.versionName);
                writeEntryCount(data, signers.size());
                for (String signer : signers) data.writeUTF(signer);
                data.writeUTF(state.installer);
            }
            type = 11;
        } else if (msg instanceof Uninstall) {
            type = 12;
            data.writeUTF(((Uninstall) msg).packageName);
        } else if (msg.equals(Bye.INSTANCE)) {
            type = 7;
        } else {
            // Any other message class goes to Branches.noMatch, and no frame is written.
            Branches.noMatch();
            return;
        }
        data.flush();
        // Same bound as readMessage, which accepts lengths 0 to 65536.
        if (body.size() > 65536) {
            throw new LinkException("Frame zu groß: " + body.size() + " Bytes", null);
        }
        out.writeByte(type);
        out.writeInt(body.size());
        body.writeTo(out);
    }

    /**
     * Counts above 256 are rejected before anything is written; writeShort keeps the low 16 bits,
     * which covers the allowed range.
     */
    public static void writeEntryCount(DataOutputStream data, int count) throws IOException {
        if (count > 256) {
            throw new LinkException(Shared.concat("Zu viele Einträge: ", count), null);
        }
        data.writeShort(count);
    }
}
