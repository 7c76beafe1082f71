/*
 * Icons and previews for the proxy preference. The file has a decorative VPN lock icon, a clear
 * icon with a label, and two previews that each render preferenceProxy in a LazyColumn. Each
 * preview has a wrapper that provides the preference locals first, then calls a list function. The
 * list functions hold their own remembered switch and text states, which they pass as enabled and
 * proxy.
 */
package org.evvero.ui.settings

import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics

import org.evvero.R

@Composable
internal fun vpnLockIcon(it: String) {
    // Has no content description and is hidden from accessibility, so screen readers skip it.
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.VpnLock,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun clearIcon() {
    // Unlike the decorative icons, this one has a localized content description, so assistive
    // technologies announce it.
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Clear,
        contentDescription = stringResource(R.string.clear),
    )
}

@Composable
internal fun preferenceLocalsWrapper() {
    // Provides the preference locals that the preference items in preferenceProxyList read while
    // they render.
    me.zhanghai.compose.preference.ProvidePreferenceLocals {
        preferenceProxyList()
    }
}

@androidx.compose.runtime.Composable
internal fun preferenceProxyList() {
    // Both states are remembered, so changes made in the preview survive recomposition. The switch
    // starts off and the proxy text starts empty.
    val value = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf(false)
    }
    val value1 = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf("")
    }
    androidx.compose.foundation.lazy.LazyColumn {
        // preferenceProxy receives the MutableState objects, not their values, so it can read and
        // update them directly.
        this.preferenceProxy(
            enabled = value,
            proxy = value1,
        )
    }
}

@Composable
internal fun proxyPreviewWrapper() {
    me.zhanghai.compose.preference.ProvidePreferenceLocals {
        proxyPreviewList()
    }
}

@androidx.compose.runtime.Composable
internal fun proxyPreviewList() {
    val value = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf(false)
    }
    val value1 = androidx.compose.runtime.remember {
        // The layout is the same as preferenceProxyList, but the proxy text starts non-empty, so
        // this preview shows a field that is already filled.
        androidx.compose.runtime.mutableStateOf("127.0.0.1:8000")
    }
    androidx.compose.foundation.lazy.LazyColumn {
        this.preferenceProxy(
            enabled = value,
            proxy = value1,
        )
    }
}
