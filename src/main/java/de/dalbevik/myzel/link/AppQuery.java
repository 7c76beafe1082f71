/*
 * Message carrying a list of package names, written by Frames.writeMessage as frame type 10 with a
 * count capped at 256.
 */
package de.dalbevik.myzel.link;

import java.util.ArrayList;

/** Frage nach installierten Paketen. */
public final class AppQuery implements Message {
    public final ArrayList<String> packageNames;

    public AppQuery(ArrayList<String> packageNames) {
        this.packageNames = packageNames;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash depend only on the list contents, in order.
        return this == obj || (obj instanceof AppQuery && packageNames.equals(((AppQuery) obj).packageNames));
    }

    @Override
    public int hashCode() {
        return packageNames.hashCode();
    }

    @Override
    public String toString() {
        return "AppQuery(packageNames=" + packageNames + ")";
    }
}
