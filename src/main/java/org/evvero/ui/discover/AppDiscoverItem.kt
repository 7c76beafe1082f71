/*
 * Immutable per-app data passed to discover carousels and their click callbacks.
 */
package org.evvero.ui.discover

public class AppDiscoverItem(
    public val packageName: String,
    public val name: String,
    public val isInstalled: Boolean,
    public val imageModel: Any? = null,
    public val lastUpdated: Long = -1,
) {

}
