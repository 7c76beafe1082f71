/*
 * Round-trips link messages through LinkConnection and Frames on in-memory streams. It checks that
 * every message kind reads back equal to what was written, and that an offer is followed by
 * exactly its file bytes. It also checks the refusals on both the writing and the reading side:
 * frames that are too long, lists with too many entries, a short source and an unknown enum
 * position. The refusal tests for reading hand-build frame bytes with DataOutputStream and pass
 * them to Frames.read directly.
 */
package de.dalbevik.myzel.link

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class LinkConnectionTest {
    /**
     * A connection with empty input, for tests that only write; the trailing lambda does nothing.
     */
    private fun connectionTo(out: ByteArrayOutputStream) = LinkConnection(ByteArrayInputStream(ByteArray(0)), out) {}

    @Test fun everyMessageKindIsReadBackAsWritten() {
        val messages = listOf(
            Hello(5, "Pixel Watch", "0".repeat(32), "00112233aabbccdd", "ab".repeat(32), 34, 7L, "cd".repeat(32)),
            Ping(42L), Pong(42L),
            Offer(OfferKind.APK, "org.example", 12L, 3L, "ef".repeat(32)),
            Result(true, "ef".repeat(32), 150L, "ok"),
            Install(InstallStatus.FAILURE, "-4: no space"),
            Bye, Auth("12".repeat(32)), AuthResult(false, "wrong key"),
            AppQuery(listOf("org.example", "org.other")),
            AppStates(listOf(AppState("org.example", true, 12L, "1.2", listOf("aa", "bb"), "com.installer"))),
            Uninstall("org.example"),
        )
        val wire = ByteArrayOutputStream()
        // One connection writes every message into a single buffer and closes. A second connection
        // then reads the messages back in the same order from those bytes.
        connectionTo(wire).use { c -> messages.forEach(c::send) }
        val reader = LinkConnection(ByteArrayInputStream(wire.toByteArray()), ByteArrayOutputStream()) {}
        assertEquals(messages, messages.map { reader.receive() })
    }

    @Test fun offerIsFollowedByExactlyItsFileBytes() {
        // 200,000 bytes of a repeating 0..250 pattern, so a dropped or shifted byte changes the
        // content compared below.
        val file = ByteArray(200_000) { (it % 251).toByte() }
        val offer = Offer(OfferKind.APK, "org.example", 3L, file.size.toLong(), sha256Of(ByteArrayInputStream(file)))
        val wire = ByteArrayOutputStream()
        val progress = mutableListOf<Long>()
        // Every progress report is collected so the last one can be compared with the file size.
        connectionTo(wire).use { it.sendOffer(offer, ByteArrayInputStream(file)) { sent -> progress += sent } }

        val input = DataInputStream(ByteArrayInputStream(wire.toByteArray()))
        assertEquals(offer, Frames.read(input))
        val received = ByteArray(file.size).also(input::readFully)
        assertArrayEquals(file, received)
        // Getting -1 here means the stream ends right after the file bytes, so sendOffer wrote
        // nothing more.
        assertEquals(-1, input.read())
        assertEquals(file.size.toLong(), progress.last())
    }

    @Test fun offerFromAShortSourceFails() {
        // The offer announces 10 bytes while the source holds only 4, so sending must fail instead
        // of writing a short body.
        val offer = Offer(OfferKind.TEST, "test", 0L, 10L, "")
        assertThrows(LinkException::class.java) {
            connectionTo(ByteArrayOutputStream()).sendOffer(offer, ByteArrayInputStream(ByteArray(4))) {}
        }
    }

    @Test fun tooLongFramesAreRefusedOnBothSides() {
        val wire = ByteArrayOutputStream()
        // Two strings of 40,000 characters each make the body far too long. The refusal has to
        // happen before any byte is written, which the next line checks.
        assertThrows(LinkException::class.java) { connectionTo(wire).send(AppQuery(listOf("x".repeat(40_000), "y".repeat(40_000)))) }
        assertEquals("nothing is written for a refused frame", 0, wire.size())

        // Only a header is written: a type byte and a declared length of 65,537. The reader must
        // refuse based on the length alone, without a body to read.
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeByte(8); writeInt(65_537) } }
        assertThrows(LinkException::class.java) { Frames.read(DataInputStream(ByteArrayInputStream(header.toByteArray()))) }
    }

    @Test fun listsOfMoreThan256EntriesAreRefusedOnBothSides() {
        // 257 entries, one more than the number in the test's name, are refused when writing.
        assertThrows(LinkException::class.java) { connectionTo(ByteArrayOutputStream()).send(AppQuery(List(257) { "p$it" })) }

        val frame = ByteArrayOutputStream().also {
            // The declared length of 2 covers exactly the short count of 257, so the reader
            // refuses based on the count before reading any entry.
            DataOutputStream(it).apply { writeByte(10); writeInt(2); writeShort(257) }
        }
        assertThrows(LinkException::class.java) { Frames.read(DataInputStream(ByteArrayInputStream(frame.toByteArray()))) }
    }

    @Test fun unknownEnumPositionIsRefused() {
        val frame = ByteArrayOutputStream().also {
            // The length of 3 covers one enum byte plus the two-byte length that writeUTF("")
            // writes. Position 7 is the value the reader must refuse as an unknown enum position.
            DataOutputStream(it).apply { writeByte(6); writeInt(3); writeByte(7); writeUTF("") }
        }
        assertThrows(LinkException::class.java) { Frames.read(DataInputStream(ByteArrayInputStream(frame.toByteArray()))) }
    }
}
