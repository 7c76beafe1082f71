/*
 * Adapter exposing InputStream.close on the bound receiver as an Action, used last by
 * LinkConnection.close. invoke returns Done.INSTANCE on success. Any failure, including a checked
 * IOException, is rethrown unchanged through sneakyThrow, because invoke declares no checked
 * exceptions; the caller catches it.
 */
package de.dalbevik.myzel.link;

import java.io.InputStream;

import unnamed.Action;
import unnamed.BoundReference;
import unnamed.Done;

final class LinkConnection$close$2 extends BoundReference implements Action {
    public LinkConnection$close$2(int arity, Object receiver, Class owner, String name, String signature, int flags,
            int mode) {
        super(arity, receiver, owner, name, signature, flags, mode);
    }

    @Override
    public final Object invoke() {
        try {
            ((InputStream) this.receiver).close();
            return Done.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Wirft auch geprüfte Ausnahmen ohne throws-Klausel weiter. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
