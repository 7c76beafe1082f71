package org.evvero.settings

import androidx.annotation.StringRes
import org.evvero.R

object SettingsConstants {
    const val PREF_DEFAULT_REPO_AUTO_UPDATES = "OnlyWifi"
    const val PREF_DEFAULT_APP_AUTO_UPDATES = "OnlyWifi"
    const val PREF_DEFAULT_MIRROR_CHOOSER = "MainFirst"

    /** When repositories and apps are updated in the background; stored by name. */
    enum class AutoUpdateValues { OnlyWifi, Always, OnlyWhenOpenApp, Never }

    /** Which address a download tries first; stored by name. */
    enum class MirrorChooserValues(@StringRes val res: Int) {
        MainFirst(R.string.pref_mirror_chooser_main_first),
        Random(R.string.pref_mirror_chooser_random),
    }
}

/** The stored name as its value; a name that is not known gives the default. */
fun toAutoUpdateValue(value: String): SettingsConstants.AutoUpdateValues =
    SettingsConstants.AutoUpdateValues.entries.find { it.name == value }
        ?: SettingsConstants.AutoUpdateValues.valueOf(SettingsConstants.PREF_DEFAULT_REPO_AUTO_UPDATES)

@JvmName("toAutoUpdateValueOf")
fun String.toAutoUpdateValue(): SettingsConstants.AutoUpdateValues = toAutoUpdateValue(this)

/** The stored name as its value; a name that is not known gives the default. */
fun toMirrorChooserValue(value: String): SettingsConstants.MirrorChooserValues =
    SettingsConstants.MirrorChooserValues.entries.find { it.name == value }
        ?: SettingsConstants.MirrorChooserValues.valueOf(SettingsConstants.PREF_DEFAULT_MIRROR_CHOOSER)

@JvmName("toMirrorChooserValueOf")
fun String.toMirrorChooserValue(): SettingsConstants.MirrorChooserValues = toMirrorChooserValue(this)
