package org.evvero.ui.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

// Empty content for an animated visibility block
internal val lambda1894106369: @Composable AnimatedVisibilityScope.() -> Unit = {}
