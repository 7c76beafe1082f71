/*
 * Looks up an installed app's display label through PackageManager and pairs it with the first
 * system locale. The label comes from the non-localized label if set, otherwise from the label
 * resource read under the system locales, and finally falls back to the package name.
 */
package de.dalbevik.myzel.install

import android.app.LocaleManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.icu.util.ULocale

/**
 * An app's label [text] together with the [locale] it was resolved for.
 */
data class InstalledLabel(val text: String, val locale: ULocale) {
    companion object {
        /** [InstalledLabel] for [packageName], resolved with the system locales, or `null`
         * if it isn't installed. */
        fun of(
            context: Context,
            packageName: String,
        ): InstalledLabel? {
            val pm = context.packageManager
            val applicationInfo = try {
                pm.getApplicationInfo(packageName, 0)
            } catch (_: PackageManager.NameNotFoundException) {
                // An app that is not installed yields null instead of an exception.
                return null
            }
            // The device's system locales, not the app's own locale, drive both the resource
            // lookup and the reported locale.
            val systemLocales =
                context.getSystemService(LocaleManager::class.java)!!.systemLocales
            // A labelRes of 0 means there is no label resource, so the chain goes straight to
            // packageName.
            val label = applicationInfo.nonLocalizedLabel?.toString()
                ?: applicationInfo.labelRes.takeIf { it != 0 }?.let { resId ->
                    // Copy of the current configuration, switched to the system locales
                    val configForLocale = Configuration(context.resources.configuration)
                        .apply { setLocales(systemLocales) }
                    // Either lookup failure yields null, which falls through to the package name.
                    try {
                        pm.getResourcesForApplication(applicationInfo, configForLocale)
                            .getText(resId).toString().trim()
                    } catch (_: PackageManager.NameNotFoundException) {
                        null
                    } catch (_: Resources.NotFoundException) {
                        null
                    }
                }
                ?: packageName
            // Only the first system locale is reported, whichever one the resource lookup actually
            // matched.
            val ulocale = ULocale.forLocale(systemLocales.get(0))
            return InstalledLabel(label, ulocale)
        }
    }
}
