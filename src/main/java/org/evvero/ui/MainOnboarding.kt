/*
 * Builds the main screen's onboarding hint, which shows the updates toggle text and closes when
 * the user clicks outside it. Its content calls onDismiss when it leaves composition.
 */
package org.evvero.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.res.stringResource
import androidx.navigation3.runtime.NavKey
import com.belnonor.compose.hints.Hint
import com.belnonor.compose.hints.HintProperties
import com.belnonor.compose.hints.rememberHint
import org.evvero.R

@Composable
fun getMainOnboardingHint(
    onDismiss: () -> Unit,
    onNavigate: (NavKey) -> Unit,
): Hint {
    return rememberHint(HintProperties(dismissOnClickOutside = true)) {
        Text(stringResource(R.string.updates_toggle_hint))
        // Keyed on Unit, so the effect is set up once on entry and its onDispose runs only on
        // removal.
        DisposableEffect(Unit) {
            onDispose { onDismiss() }
        }
    }
}
