/*
 * Models a past moment as one case: just now, minutes ago, hours ago, or a full time with an
 * optional year.
 */
package de.dalbevik.myzel.ui.repositories

import java.time.ZonedDateTime

// How long ago something happened, as a case the UI formats.
sealed interface PastTime {
    data object JustNow : PastTime

    data class MinutesAgo(val minutes: Long) : PastTime

    data class HoursAgo(val hours: Long) : PastTime

    data class At(val time: ZonedDateTime, val withYear: Boolean) : PastTime
}
