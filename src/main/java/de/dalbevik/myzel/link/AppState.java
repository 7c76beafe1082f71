/*
 * Value describing one package: install flag, version code and name, signer strings and installer.
 * It is not a frame by itself. Frames.writeMessage and LinkConnection.readMessage encode it field
 * by field inside an AppStates frame. They follow the constructor's argument order, except that
 * the signer list is preceded by its own count.
 */
package de.dalbevik.myzel.link;

import java.util.List;

import unnamed.Equality;
import unnamed.Shared;

public final class AppState {
    public final String packageName;
    public final boolean installed;
    public final long versionCode;
    public final String versionName;
    /**
     * Written with a count prefix, so at most 256 signers fit in one entry.
     */
    public final List<String> signers;
    public final String installer;

    public AppState(
            String packageName,
            boolean installed, long versionCode,
            String versionName,
            List<String> signers,
            String installer) {
        this.packageName = packageName;
        this.installed = installed;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.signers = signers;
        this.installer = installer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AppState)) return false;
        AppState other = (AppState) obj;
        return Equality.areEqual(packageName, other.packageName)
                && installed == other.installed
                && versionCode == other.versionCode
                && versionName.equals(other.versionName)
                && Equality.areEqual(signers, other.signers)
                && installer.equals(other.installer);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31, in field order. packageName, versionName,
        // signers and installer are dereferenced here and must be non-null.
        int result = Shared.hashBoolean(packageName.hashCode() * 31, 31, installed);
        result = Shared.hashLong(versionCode, result, 31);
        result = (versionName.hashCode() + result) * 31;
        result = (signers.hashCode() + result) * 31;
        return installer.hashCode() + result;
    }

    @Override
    public String toString() {
        return "AppState(packageName=" + packageName + ", installed=" + installed
                + ", versionCode=" + versionCode
                + ", versionName=" + versionName + ", signers=" + signers
                + ", installer=" + installer + ")";
    }
}
