package org.evvero.ui.utils

import android.content.ActivityNotFoundException
import androidx.compose.ui.platform.UriHandler
import mu.KotlinLogging

private val log = KotlinLogging.logger {}

/** Opens [uri] in the app that handles it; when none does, or the address is not valid, it only logs. */
fun openUriSafe(uriHandler: UriHandler, uri: String) {
    try {
        uriHandler.openUri(uri)
    } catch (e: ActivityNotFoundException) {
        log.warn(e) { "No app opens $uri" }
    } catch (e: IllegalArgumentException) {
        log.warn(e) { "Can't open $uri" }
    }
}
