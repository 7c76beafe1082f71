/*
 * Describes batch progress as immutable values. Each RepoUpdateStep carries a fraction.
 * RepoUpdateRun maps repo ids to steps and works out the current repo, its position, overall
 * progress and elapsed time afresh on every read. phaseChangedFrom lets an observer tell a stage
 * change apart from a progress tick.
 */
package de.dalbevik.myzel.repo

import androidx.compose.runtime.Stable
import de.dalbevik.myzel.repo.RepoUpdateStep.Done
import de.dalbevik.myzel.repo.RepoUpdateStep.Waiting

/** Where one repo stands within the batch run. */
@Stable
internal sealed interface RepoUpdateStep {
  /** The repo's own progress while working, 0..1. */
  val fraction: Float

  /** Queued - its job has not started the index file yet. */
  data object Waiting : RepoUpdateStep {
    override val fraction: Float = 0f
  }

  /** Its job runs, the index size is still unknown. */
  data object Checking : RepoUpdateStep {
    override val fraction: Float = 0f
  }

  /** The index file streams in - [percent] of it is local (0-100). */
  data class Loading(val percent: Int) : RepoUpdateStep {
    /**
     * Loading(37) gives 0.37.
     */
    override val fraction: Float = percent / 100f
  }

  /** The index is local - only parsing and DB insert remain. */
  data object Loaded : RepoUpdateStep {
    override val fraction: Float = 1f
  }

  /** Committing [apps] of [totalApps] to the database. */
  data class Saving(val apps: Int, val totalApps: Int) : RepoUpdateStep {
    // Share of [totalApps] saved so far; without a total, any saved app counts
    // as complete.
    val percent: Int?
      get() = when {
        // Integer division truncates: 999 of 1000 gives 99, and 1200 of 1000 is clamped to 100.
        totalApps > 0 -> (apps * 100 / totalApps).coerceIn(0, 100)
        apps > 0 -> 100
        else -> 0
      }
    override val fraction: Float get() = (percent ?: 0) / 100f
  }

  /** Finished in this batch. */
  data class Done(val outcome: RepoOutcome, val apps: Int) : RepoUpdateStep {
    /**
     * Counts fully toward progress whatever the outcome.
     */
    override val fraction: Float = 1f
  }
}

/**
 * One batch run: progress across the repos, each with its own step.
 */
@Stable
internal data class RepoUpdateRun(
  val repoIds: List<Long>,
  val steps: Map<Long, RepoUpdateStep> = emptyMap(),
  val startedAt: Long = System.currentTimeMillis(),
  val finishedAt: Long? = null
) {
  val total: Int get() = repoIds.size
  val isFinished: Boolean get() = finishedAt != null
  /**
   * Before finish it measures against now, so it grows on each read; after finish it is fixed.
   */
  val durationMillis: Long get() = (finishedAt ?: System.currentTimeMillis()) - startedAt

  /**
   * A repo without an entry counts as Waiting. For three repos at Done, Loading(50) and no entry,
   * progress is (1 + 0.5 + 0) / 3 = 0.5, current is the second id and number is 2.
   */
  fun step(repoId: Long): RepoUpdateStep = steps[repoId] ?: Waiting

  /** The first repo whose step is not Done yet - null once everything is done. */
  val current: Long?
    get() = repoIds.firstOrNull { step(it) !is Done }

  /** 1-based position of [current] - once everything is done, it equals [total]. */
  val number: Int
    get() = current?.let { repoIds.indexOf(it) + 1 } ?: total

  /**
   * Overall progress 0..1 - every repo weighted by its own fraction, so a repo
   * in parsing/saving moves the bar instead of holding it up together with all
   * queued repos.
   */
  val progress: Float
    get() = if (repoIds.isEmpty()) 1f else repoIds.sumOf { step(it).fraction.toDouble() }.toFloat() / total

  /**
   * True when the run differs from [previous] in its repos or finished state, or
   * when one repo got a new step variant (Waiting -> Checking, Saving -> Done, ...):
   * a Loading tick or a save-count growth does not count.
   */
  fun phaseChangedFrom(previous: RepoUpdateRun?): Boolean {
    // A new id list or a change in finished state counts as a phase change before any step is
    // compared.
    if (previous == null || previous.repoIds != repoIds || previous.isFinished != isFinished) return true
    // Only variant classes are compared: Loading(10) to Loading(90) is no change, while Loaded to
    // Saving is one.
    return repoIds.any { previous.step(it)::class != step(it)::class }
  }
}
