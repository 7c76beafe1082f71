/*
 * Holds DalbevikRepoMove's plan: whether to add a repo, and which repo to disable.
 */
package de.dalbevik.myzel.repo

import org.evvero.database.Repository

internal data class DalbevikRepoChanges(
  val add: Boolean,
  val disable: Repository?
)
