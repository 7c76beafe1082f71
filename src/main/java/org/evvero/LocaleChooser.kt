package org.evvero

import androidx.core.os.LocaleListCompat
import java.util.Locale

/** Picks the localized value of a map keyed by locale tags for the user's locales. */
object LocaleChooser {
    /** The value for the first of [locales] that has one (by tag, then by language), else English, else any. */
    fun <T> getBestLocale(map: Map<String, T>?, locales: LocaleListCompat): T? {
        if (map.isNullOrEmpty()) return null
        for (i in 0 until locales.size()) {
            val locale = locales[i] ?: continue
            map[locale.toLanguageTag()]?.let { return it }
            map.entries.firstOrNull { Locale.forLanguageTag(it.key).language == locale.language }?.let { return it.value }
        }
        return map["en-US"] ?: map["en"] ?: map.values.first()
    }
}
