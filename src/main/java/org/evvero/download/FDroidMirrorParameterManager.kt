package org.evvero.download

import android.content.Context
import org.evvero.settings.SettingsConstants.MirrorChooserValues
import org.evvero.settings.SettingsManager
import org.evvero.settings.toMirrorChooserValue

/** Puts a repository's addresses in the order a download tries them, by the "mirrorChooser" setting. */
class FDroidMirrorParameterManager(
    private val context: Context,
    private val settingsManager: SettingsManager,
    private val dnsWithCache: DnsWithCache,
) {
    fun orderMirrors(mirrors: List<Mirror>): List<Mirror> {
        val chooser = settingsManager.prefsFlow.value.get<String>("mirrorChooser") ?: ""
        return when (toMirrorChooserValue(chooser)) {
            MirrorChooserValues.MainFirst -> mirrors
            MirrorChooserValues.Random -> mirrors.shuffled()
        }
    }
}
