package de.dalbevik.myzel.watch

/**
 * The watch-apps handle.
 *
 * @property watch Watch.
 * @property items Items.
 * @property checkedAt Checked at.
 * @property checking Checking.
 * @property reach Reach.
 * @property wearUpdate Wear update.
 * @property states States.
 * @property check Check.
 * @property updateAll Update all.
 */
class WatchAppsHandle(
    val watch: PairedWatch,
    val items: List<WatchAppItem>,
    val checkedAt: Long,
    val checking: Boolean,
    val reach: WatchReach,
    val wearUpdate: WearUpdateState?,
    val states: Map<String, WatchInstallState>,
    val check: () -> Unit,
    val updateAll: () -> Unit,
)
