/*
 * Models a watch check as idle, running, succeeded with watch info, or failed with a reason.
 */
package de.dalbevik.myzel.watch.ui

import de.dalbevik.myzel.watch.WatchException
import de.dalbevik.myzel.watch.WatchInfo

sealed interface CheckState {
  data object Idle: CheckState
  data object Running: CheckState
  data class Ok(val info: WatchInfo): CheckState

  data class Failed(val reason: WatchException.Reason): CheckState
}
