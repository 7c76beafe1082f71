/*
 * Small composables that supply the icons, titles and summaries for the Settings screen, plus a
 * preview that builds a SettingsModel from fixed state flows. Every Icon in this file has a null
 * content description and is hidden from accessibility, so screen readers skip the icons and read
 * only the text. Each text piece resolves its string resource during composition, so it follows
 * the current configuration. Two update icons switch to a warning image in the theme's error
 * colour when their argument is exactly "Never". mirrorChooserText turns a stored string into a
 * resource id through toMirrorChooserValue.
 */
package org.evvero.ui.settings

import android.text.format.DateUtils

import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lan
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Screenshot
import androidx.compose.material.icons.filled.SystemSecurityUpdate
import androidx.compose.material.icons.filled.SystemSecurityUpdateWarning
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.UpdateDisabled
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics

import org.evvero.settings.toMirrorChooserValue

@Composable
internal fun menuSettingsText() {
    // maxLines = 1 keeps this label on a single line. Text clips overflow by default, so a longer
    // translation is cut off instead of wrapping.
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.menu_settings), maxLines = 1)
}

@Composable
internal fun displayTitleText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.display))
}

@Composable
internal fun brightnessIcon(it: String) {
    // This is the decorative pattern used by every icon below: no description, and semantics
    // removes the icon from the accessibility tree.
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.BrightnessMedium,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun colorLensIcon(it: Boolean) {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.ColorLens,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun dynamicColorsSummaryText(it: Boolean) {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.pref_dyn_colors_summary))
}

@Composable
internal fun translateIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Translate,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun languageTitleText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.pref_language))
}

@Composable
internal fun languageSummaryText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.pref_language_summary))
}

@Composable
internal fun notificationsIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Notifications,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun notificationTitleText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.notification_title))
}

@Composable
internal fun notificationSummaryText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.notification_summary))
}

@Composable
internal fun androidIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Android,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun iconTitleText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.icon_title))
}

@Composable
internal fun iconSummaryText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.icon_summary))
}

@Composable
internal fun updatesText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.updates))
}

@Composable
internal fun systemSecurityUpdateIcon(it: String) {
    // "Never" is matched as an exact, case-sensitive literal. "Never" gives the warning icon
    // tinted with the theme's error colour, while any other string, "never" included, gives the
    // plain icon. Only the warning branch passes tint, so the plain branch uses Icon's default
    // tint.
    if (it != "Never") androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SystemSecurityUpdate,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
    else androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.SystemSecurityUpdateWarning,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
        tint = androidx.compose.material3.MaterialTheme.colorScheme.error,
    )
}

@Composable
internal fun networkCategoryText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.pref_category_network))
}

@Composable
internal fun lanIcon(mirrorChooser: String) {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Lan,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun mirrorChooserText(it: String) {
    // The stored string goes through toMirrorChooserValue, and that value's res id is passed to
    // stringResource. The label is the resource that value names, and the conversion runs again on
    // every recomposition.
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(it.toMirrorChooserValue().res))
}

@Composable
internal fun privacyText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.privacy))
}

@Composable
internal fun dnsIcon(it: Boolean) {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Dns,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun useDnsCacheSummaryText(it: Boolean) {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.useDnsCacheSummary))
}

@Composable
internal fun screenshotIcon(it: Boolean) {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Screenshot,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun preventScreenshotsSummaryText(it: Boolean) {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.preventScreenshots_summary))
}

@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.lazyDivider() {
    androidx.compose.material3.HorizontalDivider()
}

@Composable
internal fun bugReportIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.BugReport,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
internal fun exportLogTitleText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.pref_export_log_title))
}

@Composable
internal fun exportLogSummaryText() {
    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(org.evvero.R.string.pref_export_log_summary))
}

@Composable
internal fun settingsPreview() {
    // The preview model is built from MutableStateFlows that already hold values, so the Settings
    // screen has a current state to show at once. The preferences are an empty MapPreferences.
    val model = SettingsModel(
        prefsFlow = kotlinx.coroutines.flow.MutableStateFlow(me.zhanghai.compose.preference.MapPreferences()),
        appUpdateIntervalFlow = kotlinx.coroutines.flow.MutableStateFlow(Long.MAX_VALUE),
        lastOpenedFlow = kotlinx.coroutines.flow.MutableStateFlow(
            System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS * 12,
        ),
        currentAppIconFlow = kotlinx.coroutines.flow.MutableStateFlow(
            AppIcon.Default,
        ),
    )
    // Settings receives the model and three empty lambdas, so any callback it fires does nothing
    // in the preview.
    Settings(model, {}, {}, {})
}

@Composable
internal fun updateIcon(it: String) {
    // The image and the tint are chosen separately by the same "Never" test, so a change to one
    // condition must be matched in the other. Otherwise the image and colour no longer agree.
    val imageVector: androidx.compose.ui.graphics.vector.ImageVector = if (it != "Never")
        androidx.compose.material.icons.Icons.Default.Update
    else
        androidx.compose.material.icons.Icons.Default.UpdateDisabled
    val tint = if (it != "Never")
        // LocalContentColor.current is Icon's own default tint, so the normal case looks the same
        // as passing no tint at all.
        androidx.compose.material3.LocalContentColor.current
    else
        androidx.compose.material3.MaterialTheme.colorScheme.error
    androidx.compose.material3.Icon(
        imageVector = imageVector,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.semantics { hideFromAccessibility() },
        tint = tint,
    )
}
