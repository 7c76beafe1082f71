/*
 * Maps each stage of one repository's update to a single 0‥1 fraction, with loading filling the
 * first half and saving the second, so the fractions rise through Waiting, Loading, Loaded, Saving
 * and Done.
 */
package de.dalbevik.myzel.repo

import kotlin.ranges.coerceIn

/**
 * Live progress of one repository during an update. [fraction] spans 0‥1 over
 * the load (which tops out at 50%) and the save, so it can drive a determinate
 * bar outright.
 */
sealed interface RepoUpdateStep {
    /** Position within the per-repo span, 0‥1. */
    val fraction: Float

    /** No work started yet. */
    data object Waiting : RepoUpdateStep { override val fraction = 0f }

    /** Checking the repository before any progress is known. */
    data object Checking : RepoUpdateStep { override val fraction = 0f }

    /** Loading the index: 0‥50% of the span. */
    data class Loading(val percent: Int) : RepoUpdateStep {
        /**
         * Halves the percent, so 100 gives 0.5 and 50 gives 0.25.
         */
        override val fraction: Float get() = percent / 200f
    }

    /** Saving the apps: 50‥100% of the span. */
    data class Saving(val apps: Int, val totalApps: Int) : RepoUpdateStep {
        /**
         * Multiplies as Long so large counts cannot overflow, e.g. 3 of 4 apps gives 75; an empty
         * total yields null.
         */
        val percent: Int? get() = if (totalApps > 0) (apps * 100L / totalApps).toInt().coerceIn(0, 100) else null
        /**
         * A null percent counts as zero, so 75 gives 0.875.
         */
        override val fraction: Float get() = 0.5f + (percent ?: 0) / 200f
    }

    /**
     * Sits exactly at the boundary between the load and save halves.
     */
    data object Loaded : RepoUpdateStep { override val fraction = 0.5f }
    data class Done(val outcome: RepoOutcome, val apps: Int) : RepoUpdateStep { override val fraction = 1f }
}
