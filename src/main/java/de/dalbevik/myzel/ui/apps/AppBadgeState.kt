package de.dalbevik.myzel.ui.apps

/**
 * Status flags behind the row of pills (Installiert / Update / Neu / Watch) for a single package.
 *
 * Order of evaluation: Update wins over Installiert. Neu is shown alongside both.
 */
data class AppBadgeState(
    val isInstalled: Boolean,
    val hasUpdate: Boolean,
    val isNew: Boolean,
    val isWatch: Boolean = false,
    /** Days since the app's last update, where the list shows it. */
    val updatedDays: Long? = null,
) {
    /**
     * Installed apps without a pending update count as up to date and are faded.
     * Apps that aren't installed are never faded.
     */
    val isFaded: Boolean get() = isInstalled && !hasUpdate
}
