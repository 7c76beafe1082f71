package org.evvero.ui.utils

import android.text.format.DateUtils

/** [time] (epoch milliseconds) relative to now, such as "5 minutes ago" or "in 2 hours". */
fun asRelativeTimeString(time: Long): String =
    DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
