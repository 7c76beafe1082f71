package de.dalbevik.design.theme

import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * This light-scheme fallback applies only where no provider sets a value. Because the local is
 * static, a new value recomposes the whole subtree below the provider.
 */
val LocalDesignColors: ProvidableCompositionLocal<DesignColors> =
    staticCompositionLocalOf { designColors(lightColorScheme(), isDark = false) }

internal val PositiveGreen = Color(0xFF2E7D32)
internal val PositiveLight = Color(0xFFC8E6C9)
internal val OnPositiveDark = Color(0xFFA5D6A7)
internal val OnPositiveLight = Color(0xFF1B5E20)
