/*
 * Packs paired ADB devices and hidden watches into the pair that SetupStateCollector receives.
 */
package de.dalbevik.myzel.watch.setup

import de.dalbevik.myzel.watch.HiddenDevice

private fun combine(
    paired: Map<String, AdbDevice>,
    hiddenWatches: List<HiddenDevice>
): Pair<Map<String, AdbDevice>, List<HiddenDevice>> = paired to hiddenWatches
