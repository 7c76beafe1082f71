/*
 * Message carrying several package states as frame type 11. On the wire both this list and each
 * entry's signer list are limited to 256 entries.
 */
package de.dalbevik.myzel.link;

import java.util.ArrayList;

public final class AppStates implements Message {
    public final ArrayList<AppState> apps;

    public AppStates(ArrayList<AppState> apps) {
        this.apps = apps;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof AppStates && apps.equals(((AppStates) obj).apps));
    }

    @Override
    public int hashCode() {
        return apps.hashCode();
    }

    @Override
    public String toString() {
        return "AppStates(apps=" + apps + ")";
    }
}
