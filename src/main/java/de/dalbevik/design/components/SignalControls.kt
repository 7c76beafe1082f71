/*
 * Wraps Material 3 buttons and progress indicators, and builds color sets for checkboxes, sliders
 * and switches, so that their accent comes from the signal and onSignal colors of
 * LocalDesignColors. Every function reads LocalDesignColors.current during composition, so it must
 * be called from a composable. The color builders return Material color objects that callers pass
 * to the standard controls.
 */
package de.dalbevik.design.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import de.dalbevik.design.theme.LocalDesignColors
import de.dalbevik.design.theme.isDalbevikDesign

@Composable
fun signalButtonColors(): ButtonColors {
    val colors = LocalDesignColors.current
    return ButtonDefaults.buttonColors(
        containerColor = colors.signal,
        contentColor = colors.onSignal,
    )
}

@Composable
fun SignalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonDefaults.shape,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // Colors always come from signalButtonColors, so callers cannot override them through this
    // wrapper.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        colors = signalButtonColors(),
        contentPadding = contentPadding,
        content = content,
    )
}

@Composable
fun SignalCircularProgressIndicator(
    modifier: Modifier = Modifier,
    progress: (() -> Float)? = null,
    strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth,
) {
    val colors = LocalDesignColors.current
    // A null progress selects the indeterminate overload, which animates continuously. A lambda
    // selects the determinate overload, which reads its value through that lambda.
    if (progress == null) {
        CircularProgressIndicator(
            modifier = modifier,
            color = colors.signal,
            strokeWidth = strokeWidth,
        )
    } else {
        CircularProgressIndicator(
            progress = progress,
            modifier = modifier,
            color = colors.signal,
            strokeWidth = strokeWidth,
        )
    }
}

@Composable
fun SignalLinearProgressIndicator(
    modifier: Modifier = Modifier,
    progress: (() -> Float)? = null,
    trackColor: Color = ProgressIndicatorDefaults.linearTrackColor,
) {
    val colors = LocalDesignColors.current
    // This uses the same split as the circular indicator, and trackColor reaches both branches.
    if (progress == null) {
        LinearProgressIndicator(
            modifier = modifier,
            color = colors.signal,
            trackColor = trackColor,
        )
    } else {
        LinearProgressIndicator(
            progress = progress,
            modifier = modifier,
            color = colors.signal,
            trackColor = trackColor,
        )
    }
}

/**
 * Only the checked fill and the checkmark are themed. Unchecked and disabled colors keep the
 * CheckboxDefaults values.
 */
@Composable
fun signalCheckboxColors(): CheckboxColors {
    val colors = LocalDesignColors.current
    return CheckboxDefaults.colors(
        checkedColor = colors.signal,
        checkmarkColor = colors.onSignal,
    )
}

/**
 * The thumb and the active track share signal, and activeTickColor uses onSignal so the ticks stay
 * visible over the filled part of the track.
 */
@Composable
fun signalSliderColors(): SliderColors {
    val colors = LocalDesignColors.current
    return SliderDefaults.colors(
        thumbColor = colors.signal,
        activeTrackColor = colors.signal,
        activeTickColor = colors.onSignal,
    )
}

@Composable
fun signalSwitchColors(): SwitchColors {
    val colors = LocalDesignColors.current
    // When this is true, only the checked colors are set, and the early return leaves the rest at
    // SwitchDefaults.
    if (isDalbevikDesign()) {
        return SwitchDefaults.colors(
            checkedThumbColor = colors.onSignal,
            checkedTrackColor = colors.signal,
            checkedIconColor = colors.signal,
        )
    }
    // One fixed thumb color serves both states, so the thumb ignores colors.isDark.
    val thumb = Color(0xFFF3F3F0)
    // The unchecked track and its border share one value. Dark schemes get a fixed color, and
    // light schemes take outlineVariant.
    val uncheckedTrack = if (colors.isDark) Color(0xFF3A3A36) else MaterialTheme.colorScheme.outlineVariant
    return SwitchDefaults.colors(
        checkedThumbColor = thumb,
        checkedTrackColor = colors.signal,
        checkedBorderColor = colors.signal,
        checkedIconColor = colors.signal,
        uncheckedThumbColor = thumb,
        uncheckedTrackColor = uncheckedTrack,
        uncheckedBorderColor = uncheckedTrack,
    )
}
