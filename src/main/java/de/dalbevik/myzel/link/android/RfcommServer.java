package de.dalbevik.myzel.link.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.Closeable;
import java.io.IOException;

/** Bluetooth RFCOMM server socket of the link. */
public final class RfcommServer implements Closeable {
    public final BluetoothServerSocket serverSocket;

    /**
     * Publishes the "Myzel Link" service record on this watch, under our fixed UUID.
     */
    public RfcommServer(BluetoothAdapter adapter) {
        try {
            // The service record name and UUID must match what the phone side looks up; changing
            // either stops clients from finding this server.
            this.serverSocket = adapter.listenUsingRfcommWithServiceRecord("Myzel Link", RfcommKt.getMYZEL_LINK_UUID());
        } catch (Throwable thrown) {
            // Failures from the adapter, such as a missing Bluetooth permission or IOException,
            // escape unchecked so the constructor declares nothing.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() throws IOException {
        serverSocket.close();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable is rethrown as is; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
