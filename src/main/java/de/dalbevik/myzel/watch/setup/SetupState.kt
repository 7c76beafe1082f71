package de.dalbevik.myzel.watch.setup

import de.dalbevik.myzel.watch.WatchException

/** Alles, was der Einrichter auf dem Schirm zeigen kann – als ein Stand. */
data class SetupState(
    val devices: List<AdbDevice> = emptyList(),
    val selected: String? = null,
    /** Zahl der ausgeblendeten Geräte. */
    val hiddenCount: Int = 0,
    val running: Boolean = false,
    val steps: List<SetupStep> = emptyList(),
    val current: SetupStep? = null,
    val done: Set<SetupStep> = emptySet(),
    val problem: SetupProblem? = null,
    val detail: String? = null,
    val linkProblem: WatchException.Reason? = null,
    /** Serial des Geräts, bei dem die Einrichtung gescheitert ist. */
    val failedDevice: String? = null,
    val finished: Boolean = false,
)
