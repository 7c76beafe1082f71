/*
 * Builds a form text field row for the design system: a themed card surface that holds an outlined
 * material text field, colored by deviceTextFieldColors. TextFieldRow keeps one piece of saved
 * state, whether a secret value is revealed. From that flag it derives the masking, the reveal
 * button's icon and its spoken label. Secret fields get password keyboard options through the
 * secret extension, while other fields pass the caller's options through unchanged.
 */
package de.dalbevik.design.myzel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import de.dalbevik.design.R
import de.dalbevik.design.components.RowPosition
import de.dalbevik.design.components.shape
import de.dalbevik.design.theme.DesignColors
import de.dalbevik.design.theme.LocalDesignColors

/**
 * Text field row: a material [OutlinedTextField] on a [DesignColors.card] row surface with the
 * row outline. A non-null [errorText] replaces [supportingText] and marks the field as in error;
 * [isSecret] masks the value and adds a reveal/hide toggle.
 */
@Composable
public fun TextFieldRow(
    position: RowPosition,
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    supportingText: String? = null,
    errorText: String? = null,
    isSecret: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
) {
    // rememberSaveable keeps the flag across configuration changes. It starts false, so a secret
    // field is masked when first shown; for non-secret fields the flag exists but has no effect.
    var revealed by rememberSaveable { mutableStateOf(false) }
    // Example: isSecret true and revealed false give masked true, so PasswordVisualTransformation
    // applies; one tap makes revealed true and masked false, and the plain text shows.
    val masked = isSecret && !revealed
    // The shape derived from position clips the card surface, so the row's corners fit where the
    // row sits in its group.
    val shape = position.shape()
    Surface(
        modifier = modifier.fillMaxWidth().rowOutline(position),
        shape = shape,
        color = LocalDesignColors.current.card,
    ) {
        // The inner field is inset 12dp by 8dp within the row and draws its own 14dp rounded
        // outline. When errorText is set, it replaces supportingText and turns isError on.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            enabled = enabled,
            label = { Text(label) },
            placeholder = placeholder?.let { { Text(it) } },
            leadingIcon = leadingIcon?.let { { Icon(it, null) } },
            trailingIcon = if (isSecret) {
                { RevealButton(masked) { revealed = !revealed } }
            } else {
                // Non-secret fields get no trailing icon, and callers have no parameter to supply
                // one.
                null
            },
            supportingText = (errorText ?: supportingText)?.let { { Text(it) } },
            isError = errorText != null,
            visualTransformation = if (masked) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = if (isSecret) keyboardOptions.secret() else keyboardOptions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            shape = RoundedCornerShape(14.dp),
            colors = deviceTextFieldColors(),
        )
    }
}

/**
 * Outlined text field colors for forms: the container follows the theme, the focused border,
 * cursor and focused label use onSurface, and the unfocused border uses the alu key border.
 */
@Composable
public fun deviceTextFieldColors(): TextFieldColors {
    val scheme = MaterialTheme.colorScheme
    val colors = LocalDesignColors.current
    // The same container color is used for focused, unfocused and disabled states, so the
    // background does not change with focus or enabled state.
    val container = if (colors.isDark) colors.graphiteKey else scheme.surfaceContainerLowest
    // Only the listed slots are overridden; all other colors, including the error colors shown
    // when isError is set, keep the OutlinedTextFieldDefaults values.
    return OutlinedTextFieldDefaults.colors(
        focusedContainerColor = container,
        unfocusedContainerColor = container,
        disabledContainerColor = container,
        cursorColor = scheme.onSurface,
        focusedBorderColor = scheme.onSurface,
        unfocusedBorderColor = colors.aluKeyBorder,
        focusedLabelColor = scheme.onSurface,
    )
}

// Shows the "show" icon while the value is masked and the "hide" icon while it is revealed.
@Composable
private fun RevealButton(masked: Boolean, onToggle: () -> Unit) {
    // The button holds no state; onToggle flips revealed in TextFieldRow, which then recomposes
    // with the opposite masked value.
    IconButton(onClick = onToggle) {
        // The content description changes with masked, so a screen reader announces the action a
        // tap performs, not the current state.
        Icon(
            imageVector = if (masked) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
            contentDescription =
                stringResource(
                    if (masked) R.string.nd_show_secret else R.string.nd_hide_secret,
                ),
        )
    }
}

/**
 * copy keeps the caller's other options, such as the IME action, and overrides only autocorrect
 * and the keyboard type.
 */
private fun KeyboardOptions.secret(): KeyboardOptions =
    copy(autoCorrectEnabled = false, keyboardType = KeyboardType.Password)
