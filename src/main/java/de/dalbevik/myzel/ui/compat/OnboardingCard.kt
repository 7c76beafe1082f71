/*
 * Builds onboarding cards: a title, a body text and a full-width pill button stacked in a styled
 * card. OnboardingPopupCard wraps OnboardingCard, caps its width at the rich tooltip maximum and
 * passes in a focus requester for the button, which it focuses after first composition.
 * HintOverlayContainer puts any content inside a HintHost whose host colour is the theme scrim at
 * 60% alpha.
 */
package de.dalbevik.myzel.ui.compat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonor.compose.hints.HintHost
import de.dalbevik.design.components.PillButton
import de.dalbevik.design.components.designCard
import org.evvero.R

@Suppress("kotlin:S107")
@Composable
internal fun HintOverlayContainer(content: @Composable () -> Unit) {
    HintHost(
        hostColor =  MaterialTheme.colorScheme.scrim.copy(alpha = 0.6f),
        content = content,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OnboardingPopupCard(
    title: String,
    text: String,
    modifier: Modifier = Modifier,
    buttonText: String = stringResource(R.string.got_it),
    onButtonClick: () -> Unit = { },
) {
    // Remembered so that recomposition keeps one requester, because the button modifier and the
    // effect below must share the same instance.
    val buttonFocusRequester = remember { FocusRequester() }
    OnboardingCard(
        title = title,
        text = text,
        modifier = modifier.widthIn(max = TooltipDefaults.richTooltipMaxWidth),
        buttonText = buttonText,
        buttonModifier = Modifier
            .focusRequester(buttonFocusRequester),
        onButtonClick = onButtonClick,
    )

    // Move focus to the button once the card is shown.
    LaunchedEffect(Unit) {
        buttonFocusRequester.requestFocus()
    }
}

@Composable
internal fun OnboardingCard(
    title: String,
    text: String,
    modifier: Modifier = Modifier,
    buttonText: String = stringResource(R.string.got_it),
    buttonModifier: Modifier = Modifier,
    onButtonClick: () -> Unit = {},
) {
    // Padding comes after designCard, so the 16 dp lands inside the card styling rather than
    // outside it.
    val cardModifier = modifier.designCard().padding(16.dp)

    Column(
        modifier = cardModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = text,
            modifier = Modifier.padding(top = 6.dp, bottom = 14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        PillButton(
            text = buttonText,
            onClick = onButtonClick,
            modifier = buttonModifier.fillMaxWidth(),
        )
    }
}
