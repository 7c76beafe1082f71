package de.dalbevik.myzel.ui.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.evvero.R

/**
 * The "Update all" button label.
 */
val updateAllText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.update_all)) }

/**
 * The "Clear all" button label.
 */
val clearAllText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.clear_all)) }

/**
 * The "Apps with issue" section header.
 */
val appsWithIssueHeader: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(text = stringResource(R.string.my_apps_header_apps_with_issue))
}

/**
 * The "Installed apps" section header.
 */
val installedAppsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionTitle(text = stringResource(R.string.installed_apps__activity_title))
}

/**
 * Empty row content.
 */
val emptyRowContent: @Composable RowScope.() -> Unit = {}

/**
 * Shows the update pill.
 */
val updatePill: @Composable () -> Unit = { UpdatePill() }
