package de.dalbevik.myzel.watch.setup

import io.github.muntashirakon.adb.AdbStream

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.util.Timer
import java.util.TimerTask

import kotlin.text.Charsets

// Marke hinter jeder Ausgabe: bis hierhin wird gelesen.
internal const val END = "__myzel_end__"

/**
 * A daemon thread, so pending alarms never keep the process alive; all deadlines share this one
 * thread.
 */
private val watchdog = Timer("myzel-adb", true)

/**
 * Liest die Ausgabe bis zur Ende-Marke.
 */
fun AdbStream.readUntilEnd(): String {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(8192)
    while (true) {
        val read = try {
            read(buffer, 0, buffer.size)
        } catch (e: IOException) {
            // Ein geschlossener Stream beendet das Lesen mit der bisherigen Ausgabe;
            // sonst gilt der Fehler.
            if (isClosed) break
            throw e
        }
        if (read < 0) break
        out.write(buffer, 0, read)
        // The whole buffer is decoded again on each read, so a marker or UTF-8 character split
        // across two reads is still found.
        val text = out.toString(Charsets.UTF_8.name())
        val done = text.lastIndexOf(END)
        if (done >= 0) return text.substring(0, done).trim()
    }
    return out.toString(Charsets.UTF_8.name()).trim()
}

/**
 * Führt [block] aus und unterbricht den Thread, wenn er nach [millis] noch läuft. Eine dadurch
 * ausgelöste IOException wird als InterruptedIOException mit Hinweis gemeldet.
 */
fun <T> withDeadline(millis: Long, block: () -> T): T {
    val owner = Thread.currentThread()
    val lock = Any()
    // Eine Unterbrechung, die erst viel später landet, darf nicht Arbeit erwischen, die da längst
    // erledigt ist.
    var finished = false
    var fired = false
    val alarm = object : TimerTask() {
        override fun run() {
            // Under the lock, the interrupt happens only while the block is still running.
            synchronized(lock) { if (!finished) { fired = true; owner.interrupt() } }
        }
    }
    watchdog.schedule(alarm, millis)
    return try {
        block()
    } catch (e: IOException) {
        // Lief die Frist ab, stammt der Fehler von der Unterbrechung – das wird dazugesagt.
        val expired = synchronized(lock) { fired }
        if (expired) {
            // For example, 60_000 ms gives "60 s".
            throw InterruptedIOException("Die Uhr antwortet nicht (${millis / 1000} s)").apply {
                initCause(e)
            }
        }
        throw e
    } finally {
        // Fertig markieren, Alarm abräumen und eine schon gesetzte Unterbrechung löschen.
        synchronized(lock) { finished = true }
        alarm.cancel()
        // Clears any pending interrupt, so it does not hit the caller's next blocking call.
        Thread.interrupted()
    }
}
