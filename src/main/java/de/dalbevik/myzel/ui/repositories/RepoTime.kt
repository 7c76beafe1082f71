/*
 * Turns an epoch-millisecond timestamp into a relative label. pastTime sorts the elapsed time into
 * a PastTime case. asPastTimeString maps each case to a localized string resource, and the
 * composable overload supplies the current Context.
 */
package de.dalbevik.myzel.ui.repositories

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import org.evvero.R

fun pastTime(
  timestamp: Long,
  now: Long,
  zone: ZoneId = ZoneId.systemDefault()
): PastTime {
  // A timestamp later than now gives a negative diff and falls into JustNow.
  val diff = now - timestamp
  return if (diff < 60_000L) {
    PastTime.JustNow
  } else if (diff < 3_600_000L) {
    // Integer division truncates: 150,000 ms gives 2 minutes, and 3,599,999 ms gives 59.
    PastTime.MinutesAgo(diff / 60_000L)
  } else if (diff < 86_400_000L) {
    // For example, 5,400,000 ms gives 1 hour.
    PastTime.HoursAgo(diff / 3_600_000L)
  } else {
    // From 24 hours on, an absolute date is shown; both instants use the same zone, so the year
    // check follows the local calendar.
    val zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zone)
    val zdtNow = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), zone)
    // The year is only shown when it differs from the current one
    val withYear = zdt.year != zdtNow.year
    PastTime.At(zdt, withYear)
  }
}

fun asPastTimeString(
    timestamp: Long,
    context: Context,
    now: Long = System.currentTimeMillis()
  ): String {
    return when (val pt = pastTime(timestamp, now)) {
      PastTime.JustNow -> context.getString(R.string.myzel_time_just_now)
      is PastTime.MinutesAgo -> context.getString(R.string.myzel_time_minutes_ago, pt.minutes)
      is PastTime.HoursAgo -> context.getString(R.string.myzel_time_hours_ago, pt.hours)
      is PastTime.At -> {
        val patternResId =
          if (pt.withYear) R.string.myzel_time_date_year_pattern
          else R.string.myzel_time_date_pattern
        // The pattern comes from a string resource and is applied with the first configured
        // locale.
        val formatter = DateTimeFormatter.ofPattern(
          context.getString(patternResId),
          context.resources.configuration.locales[0]
        )
        val date = pt.time.format(formatter)
        // getTimeFormat follows the device's 12 or 24 hour setting.
        val time = DateFormat.getTimeFormat(context).format(Date(timestamp))
        context.getString(R.string.myzel_time_at, date, time)
      }
    }
  }

@Composable
fun asPastTimeString(timestamp: Long): String {
  val context = LocalContext.current
  // now is taken only when this recomposes, so the label does not refresh on its own.
  return asPastTimeString(timestamp, context)
}
