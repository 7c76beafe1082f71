package de.dalbevik.myzel.install

/**
 * Whether privileged install access is available, and if not, why.
 */
public sealed interface InstallAccess {
    /**
     * Carries no reason; only denial needs one.
     */
    public data object Granted : InstallAccess

    public data class Denied(
        public val reason: Int,
    ) : InstallAccess
}
