package de.dalbevik.myzel.ui.apps

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * What the hosting screen shares with an [AppPanel].
 *
 * @param coveredBottom how much of the panel the hosting screen covers from below.
 */
class AppPanelHost(
  val onOpenPage: (MinimalApp) -> Unit,
  val onUpdate: (MinimalApp) -> Unit,
  val onIgnoreIssue: (MinimalApp) -> Unit,
  val onUninstall: (MinimalApp, AppUiState) -> Unit,
  val onClose: () -> Unit,
  val coveredBottom: Dp = 0.dp,
  /** Installs the app; null where the hosting screen offers no install. */
  val onInstall: ((MinimalApp, AppUiState?) -> Unit)? = null,
)
