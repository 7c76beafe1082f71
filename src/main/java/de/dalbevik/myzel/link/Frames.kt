/*
 * Frames turns each Message subtype into a frame made of a type byte, an Int payload length and
 * the payload, and read turns such a frame back into a Message. write encodes the fields into an
 * in-memory buffer first, so the size can be checked and written before the payload. read checks
 * the length, loads the whole payload, then parses it from its own stream. A payload that ends too
 * early therefore fails inside the buffer and is reported as a LinkException. Lists carry a 16-bit
 * count capped at 256 on both sides.
 */
package de.dalbevik.myzel.link

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Rahmenformat: ein Typbyte, die Länge der Nutzdaten als Int, dann die
 * Nutzdaten selbst (höchstens 65536 Bytes).
 */
object Frames {
    /**
     * Field order in each branch must match the matching branch in read exactly, because the
     * payload carries no field tags.
     */
    fun write(out: DataOutputStream, message: Message) {
        val payloadBytes = ByteArrayOutputStream()
        val p = DataOutputStream(payloadBytes)
        // Each branch writes its fields and yields the type byte that read maps back to the same
        // class.
        val type = when (message) {
            is Hello -> {
                p.writeInt(message.protocol)
                p.writeUTF(message.device)
                p.writeUTF(message.nonce)
                p.writeUTF(message.keyId)
                p.writeUTF(message.proof)
                p.writeInt(message.sdk)
                p.writeLong(message.appVersionCode)
                p.writeUTF(message.appSha256)
                1
            }
            is Ping -> { p.writeLong(message.stamp); 2 }
            is Pong -> { p.writeLong(message.stamp); 3 }
            is Offer -> {
                // Only the enum ordinal goes on the wire. Reordering OfferKind or InstallStatus
                // entries changes the meaning of frames, and enumAt rejects ordinals past the end.
                p.writeByte(message.kind.ordinal)
                p.writeUTF(message.name)
                p.writeLong(message.versionCode)
                p.writeLong(message.size)
                p.writeUTF(message.sha256)
                4
            }
            is Result -> {
                p.writeBoolean(message.ok)
                p.writeUTF(message.sha256)
                p.writeLong(message.millis)
                p.writeUTF(message.message)
                5
            }
            is Install -> {
                p.writeByte(message.status.ordinal)
                p.writeUTF(message.message)
                6
            }
            // Bye writes no fields, so its frame has length 0.
            Bye -> 7
            is Auth -> { p.writeUTF(message.proof); 8 }
            is AuthResult -> {
                p.writeBoolean(message.ok); p.writeUTF(message.message); 9
            }
            is AppQuery -> {
                writeCount(p, message.packageNames.size)
                message.packageNames.forEach { p.writeUTF(it) }
                10
            }
            is AppStates -> {
                writeCount(p, message.apps.size)
                message.apps.forEach { a ->
                    p.writeUTF(a.packageName); p.writeBoolean(a.installed)
                    p.writeLong(a.versionCode); p.writeUTF(a.versionName)
                    writeCount(p, a.signers.size)
                    a.signers.forEach { p.writeUTF(it) }
                    p.writeUTF(a.installer)
                }
                11
            }
            is Uninstall -> { p.writeUTF(message.packageName); 12 }
        }
        p.flush()
        // The check comes before anything reaches out, so an oversized message leaves the stream
        // untouched. For example, 65537 payload bytes throw, while 65536 pass.
        if (payloadBytes.size() > 65536) {
            throw LinkException("Frame zu groß: ${payloadBytes.size()} Bytes")
        }
        out.writeByte(type)
        out.writeInt(payloadBytes.size())
        payloadBytes.writeTo(out)
    }

    fun read(input: DataInputStream): Message {
        // readUnsignedByte yields 0..255, so an unknown code reaches the else branch instead of a
        // negative value.
        val type = input.readUnsignedByte()
        val length = input.readInt()
        // readInt can return a negative value from corrupt input. Checking it here also bounds the
        // allocation below to 64 KiB.
        if (length < 0 || length > 65536) {
            throw LinkException("Ungültige Framelänge $length")
        }
        val payload = ByteArray(length)
        input.readFully(payload)
        val p = DataInputStream(ByteArrayInputStream(payload))
        return try {
            when (type) {
                // Version 1 reads only protocol and device. Version 2 adds nonce, keyId and proof,
                // with sdk 0. Version 3 and above read every field.
                1 -> {
                    val v = p.readInt(); val d = p.readUTF()
                    // Ältere Protokollversionen senden weniger Felder; die
                    // fehlenden bleiben leer bzw. 0.
                    when {
                        v < 2 -> Hello(v, d, "")
                        v < 3 -> Hello(v, d, p.readUTF(), p.readUTF(), p.readUTF())
                        else -> Hello(
                            v, d, p.readUTF(), p.readUTF(), p.readUTF(), p.readInt(), p.readLong(),
                            // Der Hash darf fehlen.
                            if (p.available() > 0) p.readUTF() else "",
                        )
                    }
                }
                2 -> Ping(p.readLong())
                3 -> Pong(p.readLong())
                4 -> Offer(
                    enumAt(OfferKind.entries, p.readUnsignedByte()),
                    p.readUTF(), p.readLong(), p.readLong(), p.readUTF(),
                )
                5 -> Result(p.readBoolean(), p.readUTF(), p.readLong(), p.readUTF())
                6 -> Install(enumAt(InstallStatus.entries, p.readUnsignedByte()), p.readUTF())
                7 -> Bye
                8 -> Auth(p.readUTF())
                9 -> AuthResult(p.readBoolean(), p.readUTF())
                10 -> AppQuery(List(readCount(p)) { p.readUTF() })
                11 -> AppStates(List(readCount(p)) {
                    AppState(
                        packageName = p.readUTF(), installed = p.readBoolean(),
                        versionCode = p.readLong(), versionName = p.readUTF(),
                        signers = List(readCount(p)) { p.readUTF() },
                        installer = p.readUTF(),
                    )
                })
                12 -> Uninstall(p.readUTF())
                else -> throw LinkException("Unbekannter Frame-Typ $type")
            }
        } catch (e: IOException) {
            // Errors already raised by readCount, enumAt or the else branch keep their message.
            // Other IOExceptions, such as EOF on a short payload, are wrapped as incomplete.
            if (e is LinkException) throw e
            throw LinkException("Frame vom Typ $type unvollständig", e)
        }
    }

    /**
     * Counts go out as a 16-bit short, and the 256 cap keeps them far inside that range.
     */
    fun writeCount(p: DataOutputStream, count: Int) {
        if (count > 256) throw LinkException("Zu viele Einträge: $count")
        p.writeShort(count)
    }

    fun readCount(p: DataInputStream): Int {
        // The count is checked before List(n) allocates, so a corrupt value such as 65535 cannot
        // force a large list.
        val n = p.readUnsignedShort()
        if (n > 256) throw LinkException("Zu viele Einträge: $n")
        return n
    }

    /**
     * getOrNull gives null for negative or too-large indices, and both become a LinkException.
     */
    fun <T> enumAt(entries: List<T>, index: Int): T =
        entries.getOrNull(index) ?: throw LinkException("Unbekannter Wert $index")
}
