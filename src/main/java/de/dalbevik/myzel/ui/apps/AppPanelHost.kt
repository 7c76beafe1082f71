package de.dalbevik.myzel.ui.apps

import android.content.Intent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.evvero.ui.apps.AppUpdateItem
import org.evvero.ui.apps.AppWithIssueItem
import org.evvero.ui.apps.MyAppItem

/**
 * What the hosting screen shares with an [AppPanel].
 *
 * @param coveredBottom how much of the panel the hosting screen covers from below.
 */
class AppPanelHost(
  val onOpenPage: (String) -> Unit,
  val onUpdate: (AppUpdateItem) -> Unit,
  val onIgnoreIssue: (AppWithIssueItem) -> Unit,
  val onUninstall: (MyAppItem, Intent) -> Unit,
  val onClose: () -> Unit,
  val coveredBottom: Dp = 0.dp,
  /** Installs the app; null where the hosting screen offers no install. */
  val onInstall: ((String, String) -> Unit)? = null,
)
