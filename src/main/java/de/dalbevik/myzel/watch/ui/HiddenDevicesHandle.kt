package de.dalbevik.myzel.watch.ui

import de.dalbevik.myzel.watch.HiddenDevice

/** Hidden devices with callbacks to show one of them or all of them again. */
class HiddenDevicesHandle(
    val devices: List<HiddenDevice>,
    val show: (serial: String) -> Unit,
    val showAll: () -> Unit,
)
