package org.evvero

import android.os.Build

object CompatibilityCheckerUtils {
    /** The lowest target SDK that Android at [sdk] still installs: 23 from Android 14, 24 from 15. */
    fun minInstallableTargetSdk(sdk: Int): Int = when {
        sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> 24
        sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> 23
        else -> 0
    }
}
