/*
 * Runs the watch side of one phone connection over a LinkConnection. First comes a handshake: the
 * phone's Hello is checked for protocol 5 and a well-formed nonce. When a key exists, the two
 * sides then trade role-specific proofs built over both nonces. After a correct Auth, a loop
 * answers Ping, takes Offer payloads into a discard sink or the incoming APK file, starts
 * installs, answers AppQuery and handles Uninstall until Bye or end of stream. Peer, progress and
 * last-phone details go into the shared MyzelWearLink state flow and status display. An end of
 * stream at any receive point ends quietly, while protocol breaches throw LinkAuthException or
 * LinkException.
 */
package de.dalbevik.myzel.link;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import de.dalbevik.myzel.wear.R;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Triple;
import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;
import unnamed.Installer;
import unnamed.LinkState;
import unnamed.LinkStateKind;
import unnamed.MyzelWearLink;
import unnamed.TransferState;
import unnamed.TransferStream;

/**
 * Uhrseite der Verbindung: meldet das Handy mit dem gemeinsamen
 * Schlüssel an und bedient danach Ping, Angebote, App-Abfragen
 * und Deinstallationen.
 */
public final class LinkServer {

    private static final String TAG = "MyzelWear";

    /**
     * Device name sent in every Hello this watch builds.
     */
    public final String device;
    /**
     * Shared key; null means the watch is not set up, and run then only sends its Hello and waits
     * for Bye or the end of the stream.
     */
    public final LinkKey key;
    public final int sdk;
    public final long appVersionCode;
    public final String appSha256;

    /**
     * Only stores the values; nothing is read or checked until run or buildHello.
     */
    public LinkServer(
            final String device,
            final LinkKey key,
            final int sdk,
            final long appVersionCode,
            final String appSha256) {
        this.device = device;
        this.key = key;
        this.sdk = sdk;
        this.appVersionCode = appVersionCode;
        this.appSha256 = appSha256;
    }

    /**
     * Builds a Hello for protocol 5 with an empty key id and an empty proof. It is sent as is when
     * the protocol differs or no key exists. When a key exists, run copies its fields into a new
     * Hello that carries the key id and proof.
     */
    public Hello buildHello(final String nonce) {
        return new Hello(5, device, nonce, "", "", sdk, appVersionCode, appSha256);
    }

    /**
     * Blocks on conn for the whole session and returns on Bye or end of stream. All failures leave
     * through sneakyThrow, so checked IOExceptions reach the caller undeclared.
     */
    public void run(final LinkConnection conn) {
        try {
            // Never reassigned, so every failure Install sent below carries FAILURE.
            InstallStatus status = InstallStatus.FAILURE;
            Bye bye = Bye.INSTANCE;
            /* Schließt das Handy vor dem Hello, endet die Verbindung
             * ohne Fehler. */
            Message message = null;
            // An EOFException leaves message null, which the next line treats as a normal close.
            try {
                message = conn.receive();
            } catch (final EOFException e) {
            }
            if (message == null) return;
            if (!(message instanceof final Hello hello)) {
                throw new LinkAuthException(
                        "Nicht angemeldet: " + message.getClass().getSimpleName());
            }
            final int protocol = hello.getProtocol();
            final String peerNonce = hello.getNonce();
            final String peer = hello.getDevice();
            // Records the phone's device name as peer name right after a Hello, even before
            // authentication. The loop retries until compareAndSet succeeds, so a concurrent
            // update of other fields is not overwritten.
            final MutableStateFlow<TransferState> state = MyzelWearLink.stateFlow;
            TransferState value;
            while (!state.compareAndSet(value = state.getValue(),
                    value.copy(value.getRunning(), value.getListening(), value.getProblem(), peer, value.getLinkState(),
                        value.getPendingMessage(), value.getKeyId(), value.getLastPhone(), value.getLastPhoneAt(), value.getLog()))) {
            }
            MyzelWearLink.showStatus(R.string.status_connected, peer);

            // Fresh nonce for each connection; it goes into both proofs, so a proof from an
            // earlier session does not match.
            final String nonce = LinkKeyKt.randomHex(16);
            // Sends its own Hello first so the phone learns the watch's protocol before the link
            // is dropped.
            if (protocol != 5) {
                conn.send(buildHello(nonce));
                throw new LinkAuthException(
                        "Handy spricht Protokoll " + protocol + ", Uhr 5");
            }
            // The peer nonce is checked only after the protocol, and it feeds both proofs below.
            if (!LinkKeyKt.getNONCE_PATTERN().matches(peerNonce)) {
                throw new LinkAuthException("Ungültige Zufallszahl vom Handy");
            }
            if (this.key == null) {
                /* Ohne Schlüssel: eigenes Hello schicken; danach ist
                 * nur Bye oder das Ende der Verbindung erlaubt. */
                conn.send(buildHello(nonce));
                message = null;
                try {
                    message = conn.receive();
                } catch (final EOFException e) {
                }
                // A Bye or a close is the only accepted answer to an unkeyed Hello; any other
                // message is an error.
                if (message == null || message.equals(bye)) return;
                throw new LinkAuthException("Nicht eingerichtet, kein Schlüssel");
            }
            /* Eigenes Hello mit Schlüssel-ID und Beweis für das Handy. */
            final Hello mine = buildHello(nonce);
            // The watch proves itself with the "watch" role over the phone nonce, then its own
            // nonce. The phone's expected proof uses the "phone" role, so one proof cannot be
            // replayed as the other.
            conn.send(new Hello(
                5, mine.getDevice(), mine.getNonce(), key.getId(), key.proof("watch", peerNonce, nonce, 5),
                mine.getSdk(), mine.getAppVersionCode(), mine.getAppSha256()));
            message = null;
            try {
                message = conn.receive();
            } catch (final EOFException e) {
            }
            // The phone may still back out with Bye or by closing after seeing the watch's proof.
            if (message == null || message.equals(bye)) return;
            if (!(message instanceof final Auth authMsg)) {
                throw new LinkAuthException(
                        "Nicht angemeldet: " + message.getClass().getSimpleName());
            }
            final String auth = authMsg.getProof();
            /* Beweis des Handys in konstanter Zeit vergleichen. */
            final String expected = key.proof("phone", peerNonce, nonce, 5);
            final Charset charset = StandardCharsets.UTF_8;
            // MessageDigest.isEqual compares the whole arrays regardless of where they differ, and
            // returns false for different lengths.
            final boolean ok = MessageDigest.isEqual(expected.getBytes(charset), auth.getBytes(charset));
            // The AuthResult goes out in both cases, so the phone learns of a wrong key before the
            // link ends.
            conn.send(new AuthResult(ok, ok ? "Angemeldet" : "Schlüssel stimmt nicht"));
            MyzelWearLink.showStatus(ok ? R.string.status_auth_ok : R.string.status_auth_wrong_key);
            if (ok) {
                /* Zuletzt angemeldetes Handy merken. */
                final long now = System.currentTimeMillis();
                // apply() writes the preferences asynchronously; the same peer name and timestamp
                // are then put into the state flow.
                MyzelWearLink.context.getSharedPreferences("link", Context.MODE_PRIVATE).edit()
                        .putString("last_phone", peer)
                        .putLong("last_phone_at", now).apply();
                final MutableStateFlow<TransferState> phoneState = MyzelWearLink.stateFlow;
                TransferState current;
                do {
                    current = phoneState.getValue();
                } while (!phoneState.compareAndSet(current,
                        current.copy(current.getRunning(), current.getListening(), current.getProblem(), current.getPeerName(),
                            current.getLinkState(), current.getPendingMessage(), current.getKeyId(), peer, now, current.getLog())));
            }
            // Throws only after the result has been sent and shown.
            if (!ok) throw new LinkAuthException("Handy weist sich nicht aus, Schlüssel stimmt nicht");

            /* Nach der Anmeldung: Nachrichten bis Bye oder bis zum
             * Ende der Verbindung. */
            while (true) {
                message = null;
                try {
                    message = conn.receive();
                } catch (final EOFException e) {
                }
                // End of stream ends the session without error, as Bye does.
                if (message == null) break;
                if (message instanceof final Ping ping) {
                    conn.send(new Pong(ping.getStamp()));
                    // Every handled message refreshes lastActivityMillis from the monotonic clock.
                    MyzelWearLink.lastActivityMillis = SystemClock.elapsedRealtime();
                    continue;
                }
                if (message instanceof final Offer o) {
                    /* Höchstens 512 MiB. */
                    if (o.getSize() < 0 || o.getSize() >= 536870913L) {
                        throw new LinkException("Angebot zu groß: " + o.getSize() + " Bytes", null);
                    }
                    // A malformed hash does not stop the transfer: the bytes are still received
                    // with a null feed, and the Result reports the bad offer.
                    final boolean shaOk = LinkConnectionKt.getSHA256_PATTERN().matches(o.getSha256());
                    final long t0 = System.nanoTime();
                    final TransferStream feed;
                    if (shaOk) {
                        final Triple<LinkStateKind, String, OutputStream> target;
                        /* 0: Test, 1: APK */
                        switch (o.getKind().ordinal()) {
                        case 0 -> target = new Triple<>(
                                LinkStateKind.TEST, o.getName(), new OutputStream() {
                                    // Test payloads are counted and hashed but discarded.
                                    @Override public void write(int b) {}
                                    @Override public void write(byte[] b, int off, int len) {}
                                });
                        // APK bytes overwrite the single incoming APK file, which install later
                        // reads again.
                        case 1 -> target = new Triple<>(
                                LinkStateKind.RECEIVING, MyzelWearLink.appLabel(o.getName()), new FileOutputStream(MyzelWearLink.incomingApkFile()));
                        default -> {
                            throw new NoWhenBranchMatchedException();
                        }
                        }
                        final LinkStateKind phase = target.getFirst();
                        final String label = target.getSecond();
                        final OutputStream where = target.getThird();
                        // Shows 0 before the first byte arrives; the callback then reports each
                        // new pct with the same phase and label.
                        MyzelWearLink.setConnectionState(new LinkState(phase, label, 0));
                        feed = new TransferStream(where, o.getSize(), pct -> {
                            MyzelWearLink.setConnectionState(new LinkState(phase, label, pct));
                            return Unit.INSTANCE;
                        });
                    } else {
                        feed = null;
                    }
                    final String received;
                    try {
                        // conn.receive reads exactly o.getSize() bytes and returns a string that
                        // is compared with the offered SHA-256.
                        received = conn.receive(o.getSize(), feed);
                    } finally {
                        // Closing in finally releases the APK file even when the receive throws.
                        if (feed != null) feed.close();
                    }
                    // Elapsed time in whole milliseconds, measured on nanoTime so wall-clock
                    // changes do not skew it.
                    final long ms = (System.nanoTime() - t0) / 1_000_000;
                    // Example: a valid offered hash that differs from the received one gives
                    // okHash false, and the message "SHA-256 stimmt nicht".
                    final boolean okHash = shaOk && received.equals(o.getSha256());
                    conn.send(new Result(okHash, received, ms,
                            !shaOk ? "Ungültiger SHA-256 im Angebot"
                                : okHash ? "SHA-256 stimmt" : "SHA-256 stimmt nicht"));
                    MyzelWearLink.lastActivityMillis = SystemClock.elapsedRealtime();
                    // An APK with a correct hash keeps a state because INSTALLING replaces it
                    // below; every other case clears the state.
                    if (o.getKind() != OfferKind.APK || !okHash) {
                        MyzelWearLink.setConnectionState(null);
                    }
                    if (o.getKind() == OfferKind.APK && !okHash) {
                        /* Ein APK mit falschem SHA-256 wird nicht
                         * installiert. */
                        MyzelWearLink.showStatus(R.string.status_hash_mismatch, o.getName());
                        continue;
                    }
                    if (o.getKind() != OfferKind.APK) continue;
                    /* Anzeigename aus dem Archiv, sonst der Name aus
                     * dem Angebot. */
                    final File apk = MyzelWearLink.incomingApkFile();
                    // Flags 0 asks only for basic package info from the file.
                    final var info = MyzelWearLink.context.getPackageManager()
                        .getPackageArchiveInfo(apk.getPath(), 0);
                    if (info != null && info.applicationInfo != null) {
                        // Pointing both source dirs at the archive lets loadLabel read the label
                        // from the archive's own resources.
                        info.applicationInfo.sourceDir = apk.getPath();
                        info.applicationInfo.publicSourceDir = apk.getPath();
                    }
                    String archiveLabel = info != null && info.applicationInfo != null
                        ? info.applicationInfo.loadLabel(MyzelWearLink.context.getPackageManager()).toString() : null;
                    if (archiveLabel == null) archiveLabel = o.getName();
                    // Size is shown in KiB by integer division: 2097152 bytes gives 2048.
                    MyzelWearLink.showStatus(R.string.status_installing, archiveLabel, o.getSize() / 1024L);
                    MyzelWearLink.setConnectionState(new LinkState(LinkStateKind.INSTALLING, archiveLabel, null));
                    // Install runs with conn, and continue is reached only when the call returns
                    // without throwing.
                    try {
                        Installer.install(
                            MyzelWearLink.context, MyzelWearLink.incomingApkFile(), archiveLabel, conn);
                        continue;
                    } catch (final Exception e) {
                        Log.w(TAG, "Installation nicht gestartet", e);
                        MyzelWearLink.setConnectionState(null);
                        MyzelWearLink.showStatus(R.string.status_install_not_started, archiveLabel);
                        // Failures are reported to the phone as an Install with FAILURE and the
                        // exception message.
                        MyzelWearLink.sendInstallResult(conn, new Install(status, "not started: " + e.getMessage()));
                        continue;
                    }
                }
                if (message instanceof final AppQuery query) {
                    MyzelWearLink.lastActivityMillis = SystemClock.elapsedRealtime();
                    // One AppState per requested package, in request order, so the phone can match
                    // answers by position.
                    final ArrayList<AppState> answer =
                            new ArrayList<>(query.getPackageNames().size());
                    for (final String pkg : query.getPackageNames()) {
                        answer.add(MyzelWearLink.queryAppState(pkg));
                    }
                    conn.send(new AppStates(answer));
                    continue;
                }
                if (message instanceof final Uninstall un) {
                    final String pkg = un.getPackageName();
                    MyzelWearLink.lastActivityMillis = SystemClock.elapsedRealtime();
                    /* Myzel Wear entfernt sich nie selbst. */
                    if (pkg.equals(MyzelWearLink.context.getPackageName())) {
                        MyzelWearLink.sendInstallResult(conn, new Install(status, "Myzel Wear entfernt sich nicht selbst"));
                        continue;
                    }
                    // The installed check runs before REMOVING is shown, so a missing package
                    // never shows a removal state.
                    if (!MyzelWearLink.queryAppState(pkg).getInstalled()) {
                        /* Nicht installiert gilt als Erfolg. */
                        MyzelWearLink.sendInstallResult(conn, new Install(InstallStatus.SUCCESS, "not installed"));
                        continue;
                    }
                    final String label = MyzelWearLink.appLabel(pkg);
                    MyzelWearLink.setConnectionState(new LinkState(LinkStateKind.REMOVING, label, null));
                    try {
                        // Receives conn and the label, like install; a thrown exception is
                        // reported as FAILURE below.
                        Installer.uninstall(
                                MyzelWearLink.context, pkg, label, conn);
                    } catch (final Exception e) {
                        Log.w(TAG, "Entfernen nicht gestartet", e);
                        MyzelWearLink.setConnectionState(null);
                        MyzelWearLink.showStatus(R.string.status_removal_not_started, label);
                        MyzelWearLink.sendInstallResult(conn, new Install(status, "not started: " + e.getMessage()));
                        continue;
                    }
                    continue;
                }
                // Any message type not handled above ends the session with LinkException; only Bye
                // returns normally.
                if (!message.equals(bye)) {
                    throw new LinkException("Unerwartete Nachricht " + message, null);
                }
                return;
            }
        } catch (final Throwable t) {
            // Also catches the EOFException-free LinkAuthException and LinkException and rethrows
            // them unchanged.
            throw sneakyThrow(t);
        }
    }

    /* Wirft geprüfte Ausnahmen unverändert weiter, ohne sie zu deklarieren. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the cast is unchecked and the
        // original throwable is thrown as it is. The declared return type only lets callers write
        // throw sneakyThrow(t).
        throw (T) thrown;
    }
}
