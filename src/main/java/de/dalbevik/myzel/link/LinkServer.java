package de.dalbevik.myzel.link;

import android.os.SystemClock;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Pattern;

import unnamed.Faults;
import unnamed.Installer;
import unnamed.Phase;
import unnamed.Progress;
import unnamed.Reporter;
import unnamed.StateRef;
import unnamed.Streams;
import unnamed.Target;
import unnamed.Texts;
import unnamed.TransferStream;
import unnamed.WatchState;
import unnamed.WatchUi;

/**
 * Uhrseite der Verbindung: meldet das Handy mit dem gemeinsamen
 * Schlüssel an und bedient danach Ping, Angebote, App-Abfragen
 * und Deinstallationen.
 */
public final class LinkServer {

    private static final String TAG = "MyzelWear";

    public final String myId;
    public final LinkKey key;
    public final int protocol;
    public final long id;
    public final String build;

    /**
     * All fields are fixed here; key may be null, in which case run answers a Hello but refuses
     * any further sign-in.
     */
    public LinkServer(
            final String myId,
            final LinkKey key,
            final int protocol,
            final long id,
            final String build) {
        this.myId = myId;
        this.key = key;
        this.protocol = protocol;
        this.id = id;
        this.build = build;
    }

    /**
     * The plain Hello always carries protocol 5 and no key id or proof; run fills those in only
     * when a key exists.
     */
    public Hello buildHello(final String nonce) {
        return new Hello(5, myId, nonce, null, null, protocol, id, build);
    }

    /**
     * Serves one connection start to finish: Hello exchange, proof check both ways, then a message
     * loop until Bye or end of stream. End of stream at any read returns quietly; every other
     * fault is rethrown unchanged.
     */
    public void run(final LinkConnection conn) {
        try {
            InstallStatus status = InstallStatus.FAILURE;
            Bye bye = Bye.NONE;
            /* Schließt das Handy vor dem Hello, endet die Verbindung
             * ohne Fehler. */
            Message message = null;
            try {
                message = conn.read();
            } catch (final EOFException e) {
            }
            if (message == null) return;
            if (!(message instanceof final Hello hello)) {
                throw new LinkAuthException(
                        "Nicht angemeldet: " + message.getClass().getSimpleName());
            }
            final int protocol = hello.protocol;
            final String peerNonce = hello.nonce;
            final String peer = hello.name;
            final StateRef state = WatchUi.state;
            Object value;
            // Retries until no other thread changed the state in between, so the peer name is
            // never lost to a concurrent update.
            while (!state.compareAndSet(value = state.getValue(),
                    WatchState.copyWith(
                        (WatchState) value, false, false, null, peer, null, null,
                        null, null, 0L, null, 1015))) {
            }
            WatchUi.setStatus(2131361820, peer);

            final byte[] nonceBytes = new byte[16];
            LinkKeyKt.random.nextBytes(nonceBytes);
            final String nonce = LinkKeyKt.encode(nonceBytes);
            // The own Hello still goes out on a protocol mismatch so the phone learns which
            // protocol the watch speaks before the link is dropped.
            if (protocol != 5) {
                conn.send(buildHello(nonce));
                throw new LinkAuthException(
                        "Handy spricht Protokoll " + protocol + ", Uhr 5");
            }
            // The phone's nonce feeds both proofs, so a malformed one is rejected before any proof
            // is computed.
            if (!((Pattern) LinkKeyKt.nonceCheck.pattern).matcher(peerNonce).matches()) {
                throw new LinkAuthException("Ungültige Zufallszahl vom Handy");
            }
            if (this.key == null) {
                /* Ohne Schlüssel: eigenes Hello schicken; danach ist
                 * nur Bye oder das Ende der Verbindung erlaubt. */
                conn.send(buildHello(nonce));
                message = null;
                try {
                    message = conn.read();
                } catch (final EOFException e) {
                }
                // Bye or a clean close after a keyless Hello counts as a normal end, not an error.
                if (message == null || message.equals(bye)) return;
                throw new LinkAuthException("Nicht eingerichtet, kein Schlüssel");
            }
            /* Eigenes Hello mit Schlüssel-ID und Beweis für das Handy. */
            final Hello mine = buildHello(nonce);
            // Proves key ownership to the phone with the "watch" role and both nonces, so the
            // proof cannot be replayed in the opposite direction or with another nonce pair.
            conn.send(new Hello(
                5, mine.name, mine.nonce, key.id, key.proof("watch", peerNonce, nonce),
                mine.versionCode, mine.id, mine.build));
            message = null;
            try {
                message = conn.read();
            } catch (final EOFException e) {
            }
            // The phone may leave after checking the watch's proof; that is not an error.
            if (message == null || message.equals(bye)) return;
            if (!(message instanceof final Auth authMsg)) {
                throw new LinkAuthException(
                        "Nicht angemeldet: " + message.getClass().getSimpleName());
            }
            final String auth = authMsg.proof;
            /* Beweis des Handys in konstanter Zeit vergleichen. */
            final String expected = key.proof("phone", peerNonce, nonce);
            final Charset charset = Texts.CHARSET;
            // MessageDigest.isEqual takes time independent of where the bytes first differ, and
            // also handles unequal lengths.
            final boolean ok = MessageDigest.isEqual(expected.getBytes(charset), auth.getBytes(charset));
            // The result is sent before the failure is thrown so the phone sees why it was
            // refused.
            conn.send(new AuthResult(ok, ok ? "Angemeldet" : "Schlüssel stimmt nicht"));
            WatchUi.setStatus(ok ? 2131361816 : 2131361817);
            if (ok) {
                /* Zuletzt angemeldetes Handy merken. */
                final long now = System.currentTimeMillis();
                WatchUi.context.getSharedPreferences("link", 0).edit()
                        .putString("last_phone", peer)
                        .putLong("last_phone_at", now).apply();
                final StateRef phoneState = WatchUi.state;
                Object current;
                do {
                    current = phoneState.getValue();
                } while (!phoneState.compareAndSet(current,
                        WatchState.copyWith(
                            (WatchState) current, false, false, null, null, null, null,
                            null, peer, now, null, 639)));
            }
            if (!ok) throw new LinkAuthException("Handy weist sich nicht aus, Schlüssel stimmt nicht");

            /* Nach der Anmeldung: Nachrichten bis Bye oder bis zum
             * Ende der Verbindung. */
            while (true) {
                message = null;
                try {
                    message = conn.read();
                } catch (final EOFException e) {
                }
                if (message == null) break;
                if (message instanceof final Ping ping) {
                    conn.send(new Pong(ping.time));
                    WatchUi.lastSeen = SystemClock.elapsedRealtime();
                    continue;
                }
                if (message instanceof final Offer o) {
                    /* Höchstens 512 MiB. */
                    if (o.size < 0 || o.size >= 536870913L) {
                        throw new LinkException("Angebot zu groß: " + o.size + " Bytes", null);
                    }
                    final boolean shaOk =
                            ((Pattern) LinkConnectionKt.sha256Check.pattern).matcher(o.sha256).matches();
                    final long t0 = System.nanoTime();
                    final TransferStream feed;
                    // With an invalid SHA-256 the bytes are still read off the connection with no
                    // sink, keeping the stream in step for the next message.
                    if (shaOk) {
                        final Target target;
                        /* 0: Test, 1: APK */
                        switch (o.kind.ordinal()) {
                        case 0 -> target = new Target(
                                Phase.TEST, o.name, Streams.DISCARD);
                        case 1 -> target = new Target(
                                Phase.RECEIVING, WatchUi.labelFor(o.name), new FileOutputStream(WatchUi.apkFile()));
                        default -> {
                            Faults.unknownState();
                            return;
                        }
                        }
                        final Phase phase = (Phase) target.kind;
                        final String label = (String) target.name;
                        final OutputStream where = (OutputStream) target.stream;
                        WatchUi.setProgress(new Progress(phase, label, 0));
                        feed = new TransferStream(where, o.size, new Reporter(1, phase, label));
                    } else {
                        feed = null;
                    }
                    final String received;
                    try {
                        received = conn.receive(o.size, feed);
                    } finally {
                        if (feed != null) feed.close();
                    }
                    // Nanoseconds to milliseconds, e.g. 2_500_000_000 ns gives 2500 ms.
                    final long ms = (System.nanoTime() - t0) / 1_000_000;
                    final boolean okHash = shaOk && received.equals(o.sha256);
                    conn.send(new Result(okHash, received, ms,
                            !shaOk ? "Ungültiger SHA-256 im Angebot"
                                : okHash ? "SHA-256 stimmt" : "SHA-256 stimmt nicht"));
                    WatchUi.lastSeen = SystemClock.elapsedRealtime();
                    // Progress stays up only for a verified APK, which goes on to install.
                    if (o.kind != OfferKind.APK || !okHash) {
                        WatchUi.setProgress(null);
                    }
                    if (o.kind == OfferKind.APK && !okHash) {
                        /* Ein APK mit falschem SHA-256 wird nicht
                         * installiert. */
                        WatchUi.setStatus(2131361821, o.name);
                        continue;
                    }
                    if (o.kind != OfferKind.APK) continue;
                    /* Anzeigename aus dem Archiv, sonst der Name aus
                     * dem Angebot. */
                    final File apk = WatchUi.apkFile();
                    final var info = WatchUi.context.getPackageManager()
                        .getPackageArchiveInfo(apk.getPath(), 0);
                    if (info != null && info.applicationInfo != null) {
                        // Pointing the source dirs at the archive lets loadLabel read the label
                        // from the APK's own resources.
                        info.applicationInfo.sourceDir = apk.getPath();
                        info.applicationInfo.publicSourceDir = apk.getPath();
                    }
                    String archiveLabel = info != null && info.applicationInfo != null
                        ? info.applicationInfo.loadLabel(WatchUi.context.getPackageManager()).toString() : null;
                    if (archiveLabel == null) archiveLabel = o.name;
                    // Size is shown in KiB, e.g. 3_145_728 bytes gives 3072.
                    WatchUi.setStatus(2131361829, archiveLabel, o.size / 1024L);
                    WatchUi.setProgress(new Progress(Phase.INSTALLING, archiveLabel, null));
                    try {
                        Installer.install(
                            WatchUi.context, WatchUi.apkFile(), archiveLabel, conn);
                        // The installer answers the phone itself through conn; only a failure to
                        // start replies here.
                        continue;
                    } catch (final Exception e) {
                        Log.w(TAG, "Installation nicht gestartet", e);
                        WatchUi.setProgress(null);
                        WatchUi.setStatus(2131361825, archiveLabel);
                        // status is still FAILURE here; it is never reassigned in run.
                        WatchUi.reply(conn, new Install(status, "not started: " + e.getMessage()));
                        continue;
                    }
                }
                if (message instanceof final AppQuery query) {
                    WatchUi.lastSeen = SystemClock.elapsedRealtime();
                    final ArrayList<AppState> answer =
                            new ArrayList<>(query.packages.size());
                    // One answer per requested package, in the order asked.
                    for (final String pkg : query.packages) {
                        answer.add(WatchUi.stateOf(pkg));
                    }
                    conn.send(new AppStates(answer));
                    continue;
                }
                if (message instanceof final Uninstall un) {
                    final String pkg = un.packageName;
                    WatchUi.lastSeen = SystemClock.elapsedRealtime();
                    /* Myzel Wear entfernt sich nie selbst. */
                    if (pkg.equals(WatchUi.context.getPackageName())) {
                        WatchUi.reply(conn, new Install(status, "Myzel Wear entfernt sich nicht selbst"));
                        continue;
                    }
                    if (!WatchUi.stateOf(pkg).installed) {
                        /* Nicht installiert gilt als Erfolg. */
                        WatchUi.reply(conn, new Install(InstallStatus.SUCCESS, "not installed"));
                        continue;
                    }
                    final String label = WatchUi.labelFor(pkg);
                    WatchUi.setProgress(new Progress(Phase.REMOVING, label, null));
                    try {
                        Installer.uninstall(
                                WatchUi.context, pkg, label, conn);
                    } catch (final Exception e) {
                        Log.w(TAG, "Entfernen nicht gestartet", e);
                        WatchUi.setProgress(null);
                        WatchUi.setStatus(2131361830, label);
                        WatchUi.reply(conn, new Install(status, "not started: " + e.getMessage()));
                        continue;
                    }
                    continue;
                }
                // Anything other than Bye that is not handled above ends the connection with an
                // error.
                if (!message.equals(bye)) {
                    throw new LinkException("Unerwartete Nachricht " + message, null);
                }
                return;
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /* Wirft geprüfte Ausnahmen unverändert weiter, ohne sie zu deklarieren. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
