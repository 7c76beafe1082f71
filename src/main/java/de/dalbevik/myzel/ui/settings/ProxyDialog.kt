/*
 * Shows a dialog for editing a proxy setting written as host:port, keeping the edited text in
 * saveable state and re-checking it on each recomposition. Blank input counts as valid, so the
 * user can clear the proxy. The confirm button and the keyboard Done action both go through
 * confirm, which acts only on valid text, passes it on trimmed and then closes the dialog.
 */
package de.dalbevik.myzel.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import de.dalbevik.design.myzel.ContentDialog

import java.net.InetSocketAddress

import org.evvero.R

@Composable
fun ProxyDialog(
    proxy: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Seeded from proxy only when first created, so later changes to proxy do not reset the edited
    // text, which also survives configuration changes.
    val state = rememberSaveable { mutableStateOf(proxy) }
    // For example "proxy:8080" and "  " are valid, while "proxy" is not, which disables confirm
    // and shows the error text.
    val isValid = state.value.isBlank() || isProxyValid(state.value.trim())
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once, when the dialog enters composition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    ContentDialog(
        title = stringResource(R.string.pref_proxy_title),
        confirmLabel = stringResource(R.string.ok),
        onConfirm = { confirm(isValid, onConfirm, onDismiss, state) },
        onDismiss = onDismiss,
        confirmEnabled = isValid,
    ) {
        val keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Uri,
            imeAction = ImeAction.Done,
        )
        val keyboardActions = KeyboardActions(
            onDone = { confirm(isValid, onConfirm, onDismiss, state) }
        )
        OutlinedTextField(
            value = state.value,
            onValueChange = { state.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            trailingIcon = {
                if (state.value.isNotBlank()) {
                    IconButton(
                        content = { Icon(Icons.Default.Cancel, "clear") },
                        onClick = { state.value = "" },
                    )
                }
            },
            supportingText = {
                Text(stringResource(if (isValid) R.string.pref_proxy_hint else R.string.pref_proxy_error))
            },
            isError = !isValid,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
        )
    }
}

/**
 * Invalid input is ignored, so Done on the keyboard leaves the dialog open, while blank input
 * confirms as an empty string.
 */
private fun confirm(
    isValid: Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    state: MutableState<String>,
) {
    if (isValid) {
        onConfirm.invoke(state.value.trim())
        onDismiss.invoke()
    }
}

/**
 * Requires exactly one colon and a non-blank host; toInt and createUnresolved throw for a
 * non-numeric port or one outside 0 to 65535, and that is caught as false. No DNS lookup is made.
 * For example "host:70000" fails, and "::1:80" fails because it splits into more than two parts.
 */
internal fun isProxyValid(proxy: String): Boolean {
    return try {
        val split = proxy.split(':')
        if (split.size != 2 || split[0].isBlank()) return false
        // attempt to create a socket addr, which will throw if not valid
        InetSocketAddress.createUnresolved(split[0], split[1].toInt())
        true
    } catch (e: Exception) {
        false
    }
}
