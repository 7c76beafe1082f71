/*
 * Filters the recent apps by whether they are new or updated.
 */
package de.dalbevik.myzel.recent

import androidx.annotation.StringRes
import org.evvero.R

/** Which of the recent apps the list shows. */
enum class RecentFilter(@StringRes val label: Int) {
    ALL(R.string.myzel_recent_filter_all),
    NEW(R.string.myzel_recent_filter_new),
    UPDATED(R.string.myzel_recent_filter_updated);

    /**
     * UPDATED is the complement of NEW, so each item matches ALL and exactly one other filter.
     */
    internal fun matches(item: RecentItem): Boolean = when (this) {
        ALL -> true
        NEW -> item.isNew
        UPDATED -> !item.isNew
    }
}
