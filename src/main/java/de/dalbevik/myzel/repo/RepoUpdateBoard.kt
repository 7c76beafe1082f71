/*
 * Keeps a single progress state for a batch. Callers start a run with its repo ids, report each
 * repo's events from checking through done, then finish it. Observers read the immutable
 * RepoUpdateRun through run. Every event goes through StateFlow.update, so concurrent callers
 * compose atomically, and returning the same run leaves observers without a new emission. Events
 * before start, after finish, or for ids outside the run leave the state unchanged.
 */
package de.dalbevik.myzel.repo

import de.dalbevik.myzel.repo.RepoUpdateStep.Checking
import de.dalbevik.myzel.repo.RepoUpdateStep.Done
import de.dalbevik.myzel.repo.RepoUpdateStep.Loaded
import de.dalbevik.myzel.repo.RepoUpdateStep.Loading
import de.dalbevik.myzel.repo.RepoUpdateStep.Saving
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.evvero.index.IndexUpdateResult

/**
 * Folds a batch index-update run into one [RepoUpdateRun] state.
 *
 * A repo's step only moves forward (Waiting -> Checking -> Loading -> Loaded ->
 * Saving -> Done); events that would step it back are dropped. Events for a
 * finished run or for a repo outside the run are ignored.
 */
internal class RepoUpdateBoard {
  /**
   * Null until the first start; every change swaps in a new RepoUpdateRun copy.
   */
  private val _run = MutableStateFlow<RepoUpdateRun?>(null)
  val run: StateFlow<RepoUpdateRun?> = _run.asStateFlow()

  /** A new batch, replacing whatever was shown before. */
  fun start(repoIds: List<Long>) {
    // An unfinished previous run is dropped without a finish, and every repo begins at Waiting
    // because steps starts empty.
    _run.value = RepoUpdateRun(repoIds = repoIds)
  }

  /** The batch ended - its number stays visible until the next one starts. */
  fun finish() {
    // Only the first finish stamps finishedAt, which fixes durationMillis; later events are then
    // ignored.
    _run.update { run -> if (run == null || run.isFinished) run else run.copy(finishedAt = System.currentTimeMillis()) }
  }

  /** Downloading the repo's index file. */
  fun checking(repoId: Long) {
    _run.update { run ->
      if (run == null || run.isFinished || repoId !in run.repoIds) return@update run
      val next = when (run.step(repoId)) {
        // Never overwrite a Loading a late event raced past - the bar may only ever grow.
        RepoUpdateStep.Waiting -> Checking
        else -> null
      }
      if (next == null) run else run.copy(steps = run.steps + (repoId to next))
    }
  }

  /** The index file is streaming in - [bytesRead] of [totalBytes]. */
  fun loading(repoId: Long, bytesRead: Long, totalBytes: Long) {
    // An unknown size (-1 etc.) has no fraction to show yet - the bar stays at
    // Checking instead of jumping to a bogus percentage.
    if (totalBytes <= 0) return
    // The value is computed in Long before narrowing: 512 of 2048 bytes gives 25, and a bytesRead
    // past totalBytes is clamped to 100.
    val value = (bytesRead * 100 / totalBytes).toInt().coerceIn(0, 100)
    _run.update { run ->
      if (run == null || run.isFinished || repoId !in run.repoIds) return@update run
      // Any different percent replaces the current Loading. An equal one yields null, so the run
      // object is kept and no update is emitted.
      val next = when (val step = run.step(repoId)) {
        RepoUpdateStep.Waiting, RepoUpdateStep.Checking -> Loading(value)
        is Loading -> Loading(value).takeIf { it != step }
        else -> null // never step back: the index is loaded, parsing/saving follows
      }
      if (next == null) run else run.copy(steps = run.steps + (repoId to next))
    }
  }

  /** The index file is local - only parsing and saving (the tail behind the % bar) remains. */
  fun loaded(repoId: Long) {
    _run.update { run ->
      if (run == null || run.isFinished || repoId !in run.repoIds) return@update run
      // Waiting, Checking, Loading and Loaded all become Loaded, so a repo may skip the Loading
      // step entirely.
      val next = when (run.step(repoId)) {
        is Saving, is Done -> null // an out-of-order Loaded must not rewind Saving or Done
        else -> Loaded
      }
      if (next == null) run else run.copy(steps = run.steps + (repoId to next))
    }
  }

  /** Committing [apps] of [totalApps] to the database. */
  fun saving(repoId: Long, apps: Int, totalApps: Int) {
    // A Saving is only shown when its percent changes or, without a percent,
    // after every further 100 apps.
    val next = Saving(apps, totalApps)
    _run.update { run ->
      if (run == null || run.isFinished || repoId !in run.repoIds) return@update run
      // For 1000 apps, Saving(250) shows 25. A following Saving(259) is dropped because it is
      // still 25, and Saving(260) shows 26.
      val shown = when (val step = run.step(repoId)) {
        is Done -> null // a late save must not rewind a finished repo
        is Saving -> next.takeIf { it.percent != step.percent || it.percent == null && it.apps - step.apps >= 100 }
        else -> next
      }
      if (shown == null) run else run.copy(steps = run.steps + (repoId to shown))
    }
  }

  /** Finished - Done is the one step no later event may leave. */
  fun done(repoId: Long, result: IndexUpdateResult) {
    _run.update { run ->
      if (run == null || run.isFinished || repoId !in run.repoIds) return@update run
      // The larger of the last saved count and its total, or 0 when the repo never reached Saving.
      val savedCount = (run.step(repoId) as? Saving)?.let { maxOf(it.apps, it.totalApps) } ?: 0
      // Replaces any step, including an earlier Done, so a repeated done keeps the latest result.
      run.copy(steps = run.steps + (repoId to Done(RepoOutcome.of(result), savedCount)))
    }
  }
}
