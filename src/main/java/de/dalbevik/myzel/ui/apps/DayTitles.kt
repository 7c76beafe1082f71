package de.dalbevik.myzel.ui.apps

import android.text.format.DateUtils
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Calendar days from this time stamp (ms) to today, in the device's time zone: 0 today, 1 yesterday. */
fun Long.daysSince(): Long {
    val zone = ZoneId.systemDefault()
    return ChronoUnit.DAYS.between(Instant.ofEpochMilli(this).atZone(zone).toLocalDate(), LocalDate.now(zone))
}

/** The title of this time stamp's day: "Today", "Yesterday", "3 days ago", or the date. */
fun Long.dayTitle(): String =
    DateUtils.getRelativeTimeSpanString(this, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()
