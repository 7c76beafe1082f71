package de.dalbevik.myzel.install

/** Entry point for resolving the installer from non-injection code. */
public interface InstallEntryPoint {
    /**
     * Returns the same installer the injection graph provides to injected code.
     */
    public fun privilegedInstaller(): PrivilegedInstaller
}
